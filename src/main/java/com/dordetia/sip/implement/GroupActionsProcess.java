/*
 * Turns events delivered through ActionManager into group push-to-talk callbacks and updates to
 * shared group state. The constructor registers one handler per event kind. Each handler is an
 * inner class that reads the enclosing sipPhone and calls sipPhone.mSipPhoneListener when one is
 * set. Several handlers also write JsoaGlobalVar.currentGroup, outPreferGroup and dynamicGroups,
 * which hold groups as "name,num" strings split with GroupCall.getGroupName and getGroupNum. Most
 * handlers check the event type first and ignore objects of any other type.
 */
package com.dordetia.sip.implement;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.activity.ptt.GroupGisDestination;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.DynamicGroupCommand;
import com.dordetia.jsoa.sip.event.GroupEvent;
import com.dordetia.jsoa.sip.event.GroupStateEvent;
import com.dordetia.jsoa.sip.event.GroupStatueEvent;
import com.dordetia.jsoa.sip.event.JoinGroupOkEvent;
import com.dordetia.jsoa.sip.event.OutPreferGroupEvent;
import com.dordetia.jsoa.sip.event.ResumeListeningEvent;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.Map;

public class GroupActionsProcess {

	/**
	 * Shared by every handler; the listener is read from it on each event and null-checked each
	 * time, so it may be set or cleared after construction.
	 */
	private SipPhoneImpl sipPhone;
	private static final String THIS_FILE = "GroupActionsProcess";
	/**
	 * Each name is passed with its handler at registration in the constructor and is distinct from
	 * the others in this class.
	 */
	private static final String OutPreferGroupSetActionName = "GroupActionsProcessOutPreferGroupSetAction";
	private static final String StateChangedActionName = "GroupActionsProcessStateChangedAction";
	private static final String GroupStateChangeActionName = "GroupActionsProcessGroupStateChangeAction";
	private static final String GroupStatueInfoActionName = "GroupActionsProcessGroupStatueInfoAction";
	private static final String GroupOnRegisteredActionName = "GroupActionsProcessGroupOnRegisteredAction";
	private static final String JoinGroupOKActionName = "GroupActionsProcessJoinGroupOKAction";
	private static final String ChangeNetWorkActionName = "GroupActionsProcessChangeNetWorkAction";
	private static final String DynamicGroupActionName = "GroupActionsProcessDynamicGroupAction";
	private static final String ResumeListeningActionName = "GroupActionsProcessResumeListeningAction";
	private static final String NetWorkDisconnectActionName = "GroupActionsProcessCompanyNetWorkDisconnectAction";
    private static final String GroupExtenStateActionName = "GroupActionsProcessGroupExtenState";
    private static final String GroupDestinationSetActionName = "GroupActionsProcessGroupDestinationSet";
    private static final String GroupDestinationRemoveActionName = "GroupActionsProcessGroupDestinationRemove"; 

	/**
	 * Registration happens here, so handlers can receive events as soon as the object exists;
	 * three of the ten use the First variants of the registration calls.
	 */
	public GroupActionsProcess(SipPhoneImpl sipPhone) {
		this.sipPhone = sipPhone;
		ActionManager.getInstance().addGroupStateChangeActionFirst(
				new GroupStateChangeAction(), GroupStateChangeActionName);
		ActionManager.getInstance().addGroupStatueInfoAction(
				new GroupStatueAction(), GroupStatueInfoActionName);
		ActionManager.getInstance().addResumeListeningActionFirst(
				new ResumeListeningAction(), ResumeListeningActionName);
		ActionManager.getInstance().addOutPreferGroupSetActionFirst(
				new OutPreferGroupSetAction(), OutPreferGroupSetActionName);
		ActionManager.getInstance().addJoinGroupOkAction(new JoinGroupOKAction(),
				JoinGroupOKActionName);
		ActionManager.getInstance().addGroupOnRegisterdAction(
				new GroupOnRegisterdAction(), GroupOnRegisteredActionName);
		ActionManager.getInstance().addDynamicGroupCmdAction(
				new DynamicGroupAction(), DynamicGroupActionName);
		
		ActionManager.getInstance().addGroupExtenStateAction(new GroupExtenStateAction(), GroupExtenStateActionName);
		ActionManager.getInstance().addGroupDestinationSetAction(new GroupDestinationSetAction(), GroupDestinationSetActionName);
		ActionManager.getInstance().addGroupDestinationRemoveAction(new GroupDestinationRemoveAction(), GroupDestinationRemoveActionName);
		
	}
	
	/**
	 * Only a String object reaches the listener as the destination to remove; anything else is
	 * logged and dropped.
	 */
	private class GroupDestinationRemoveAction implements Action{
		public void run(Object obj){
			DordetiaLog.d(THIS_FILE, "GroupDestinationRemoveAction,obj:"+obj);
			if(obj instanceof String && sipPhone.mSipPhoneListener!=null){
				sipPhone.mSipPhoneListener.onGroupDestinationRemove((String)obj);
			}

		}
	}
	
	/**
	 * Passes the object to the listener with no type check, so its form is left to the listener.
	 */
	private class GroupDestinationSetAction implements Action{
		public void run(Object obj){
			DordetiaLog.d(THIS_FILE, "GroupDestinationSetAction,obj:"+obj);
			if(sipPhone.mSipPhoneListener!=null){
				sipPhone.mSipPhoneListener.onGroupDestinationSet(obj);
			}

		}
	}
	
	/**
	 * The cast is unchecked: a non-Map object throws ClassCastException here, null reaches the
	 * listener, and the inner map types are not verified.
	 */
	private class GroupExtenStateAction implements Action{
		public void run(Object obj){
			DordetiaLog.d(THIS_FILE, "GroupExtenStateAction,obj:"+obj);
			if(sipPhone.mSipPhoneListener!=null){
				sipPhone.mSipPhoneListener.onGetGroupExtenState((Map<String, Map<String, String>>)obj);
			}

		}
	}
	private class JoinGroupOKAction implements Action {

		@Override
		public void run(Object object) {
			if (object instanceof JoinGroupOkEvent) {
				JoinGroupOkEvent event = (JoinGroupOkEvent) object;
				DordetiaLog.v(THIS_FILE, "handle JoinGroupOkEvent");

				// The callee becomes both the current group and the preferred outgoing group; for
				// example "Team,100" is reported to the listener as name "Team" and number "100".
				JsoaGlobalVar.currentGroup = event.getCallee();
				JsoaGlobalVar.outPreferGroup = JsoaGlobalVar.currentGroup;

				// An empty callee still overwrites both globals but sends no callback.
				if (!"".equals(JsoaGlobalVar.outPreferGroup)
						&& sipPhone.mSipPhoneListener != null) {
					sipPhone.mSipPhoneListener
							.onJoinGroupOK(GroupCall
									.getGroupName(JsoaGlobalVar.currentGroup),
									GroupCall
											.getGroupNum(JsoaGlobalVar.currentGroup));
				}

			}

		}
	}

	private class GroupOnRegisterdAction implements Action {

		@Override
		public void run(Object object) {
			if (object instanceof GroupEvent) {
				DordetiaLog.v(THIS_FILE, "handle GroupEvent");
				GroupEvent event = (GroupEvent) object;
				String group = event.getGroup();
				// A non-empty event group selects the event's default group as current and
				// preferred; an empty one clears both.
				if (!"".equals(group)) {
					JsoaGlobalVar.currentGroup = event.getDefaultGroup();
					JsoaGlobalVar.outPreferGroup = JsoaGlobalVar.currentGroup;
				} else {
					JsoaGlobalVar.currentGroup = "";
					JsoaGlobalVar.outPreferGroup = "";
				}
				// Runs in both branches, including when the group is empty.
				GroupGisDestination.checkToDeleteDest(group);
			}
		}
	}

	/**
	 * Keeps JsoaGlobalVar.dynamicGroups, a ';'-separated list of "name,num" entries, in step with
	 * ADD, UPDATE and DELETE commands. It adjusts the current group when that group is affected
	 * and notifies the listener after the list changes. Other commands do nothing.
	 */
	private class DynamicGroupAction implements Action {

		@Override
		public void run(Object object) {
			if (object instanceof DynamicGroupCommand) {
				DordetiaLog.v(THIS_FILE, "handle dynamicGroup action");
				DynamicGroupCommand dynamicCmd = (DynamicGroupCommand) object;

				String preGroup = "";
				if (dynamicCmd.getCommand() == DynamicGroupCommand.Command.ADD) {
					String group = dynamicCmd.getName() + ","
							+ dynamicCmd.getNum();

					// Entries are matched whole, so an entry already present is not appended
					// again. For example, "a,1" plus ADD c,3 gives "a,1;c,3".
					if (!(";" + JsoaGlobalVar.dynamicGroups + ";").contains(";" + group + ";")) {
						JsoaGlobalVar.dynamicGroups += ";"
								+ dynamicCmd.getName() + ","
								+ dynamicCmd.getNum();
					}

					// The listener is notified even when the entry was already present.
					if (sipPhone.mSipPhoneListener != null) {
						sipPhone.mSipPhoneListener
								.onNewDynamicGroup(dynamicCmd.getName(),
										dynamicCmd.getNum());
					}

				} else if (dynamicCmd.getCommand() == DynamicGroupCommand.Command.UPDATE) {
					// The first entry with that number is replaced by the new
					// name. For example, "old,100" becomes "new,100".
					if (JsoaGlobalVar.dynamicGroups.contains(dynamicCmd
							.getNum())) {
						String[] dynamicGroups = JsoaGlobalVar.dynamicGroups
								.split(";");
						for (String group : dynamicGroups) {
							if (group.endsWith("," + dynamicCmd.getNum())) {
								preGroup = group;
								break;
							}
						}
						if (!"".equals(preGroup)) {
							JsoaGlobalVar.dynamicGroups = JsoaGlobalVar.dynamicGroups
									.replace(
											preGroup,
											dynamicCmd.getName() + ","
													+ dynamicCmd.getNum());
						}
					}
					// Only a current group in "name,num" form is compared; when its number
					// matches, current and preferred groups take the new name, so "Team,7" with
					// UPDATE Ops,7 becomes "Ops,7".
					if (JsoaGlobalVar.currentGroup != null
							&& JsoaGlobalVar.currentGroup.contains(",")) {
						if ((GroupCall
								.getGroupNum(JsoaGlobalVar.currentGroup))
								.equals((dynamicCmd.getNum()))) {
							JsoaGlobalVar.currentGroup = dynamicCmd.getName()
									+ "," + dynamicCmd.getNum();

							JsoaGlobalVar.outPreferGroup = JsoaGlobalVar.currentGroup;
						}
					}

					if (sipPhone.mSipPhoneListener != null) {
						sipPhone.mSipPhoneListener
								.onUpdateDynamicGroup(dynamicCmd.getName(),
										dynamicCmd.getNum());
					}

				} else if (dynamicCmd.getCommand() == DynamicGroupCommand.Command.DELETE) {
					// The last entry has no trailing ';', so it is removed by name and the
					// leftover separator is trimmed: "a,1;b,2" minus b,2 gives "a,1;" and then
					// "a,1". Other entries are removed together with their following ';':
					// "a,1;b,2" minus a,1 gives "b,2".
					if ((";" + JsoaGlobalVar.dynamicGroups).endsWith(";" + dynamicCmd.getName()
							+ "," + dynamicCmd.getNum())) {
						JsoaGlobalVar.dynamicGroups = JsoaGlobalVar.dynamicGroups
								.replace(dynamicCmd.getName() + ","
										+ dynamicCmd.getNum(), "");
						if (JsoaGlobalVar.dynamicGroups.endsWith(";")) {
							JsoaGlobalVar.dynamicGroups = JsoaGlobalVar.dynamicGroups
									.substring(
											0,
											JsoaGlobalVar.dynamicGroups
													.lastIndexOf(";"));
						}
					} else {
						JsoaGlobalVar.dynamicGroups = JsoaGlobalVar.dynamicGroups
								.replace(dynamicCmd.getName() + ","
										+ dynamicCmd.getNum() + ";", "");
					}
					// Deleting the current group falls back to the previous group carried by the
					// command; currentGroup must be non-null here because it is compared directly.
					if (JsoaGlobalVar.currentGroup.equals(dynamicCmd.getName()
							+ "," + dynamicCmd.getNum())) {
						JsoaGlobalVar.currentGroup = dynamicCmd
								.getPreviousGroup();
						JsoaGlobalVar.outPreferGroup = JsoaGlobalVar.currentGroup;
					}

					if (sipPhone.mSipPhoneListener != null) {
						sipPhone.mSipPhoneListener
								.onDeleteDynamicGroup(dynamicCmd.getName(),
										dynamicCmd.getNum());
					}
				}
			}
		}
	}

	/**
	 * Status "0" is handled as a release of the talk right and "1" as a grant, with getNum naming
	 * the member concerned; any other status is only logged.
	 */
	private class GroupStatueAction implements Action {

		@Override
		public void run(Object object) {
			if (object instanceof GroupStatueEvent) {
				GroupStatueEvent statueEvent = (GroupStatueEvent) object;
				DordetiaLog.d(THIS_FILE, "onGroupStatue Start to handle "
						+ statueEvent + ";current thread id:"+Thread.currentThread().getId()+",name: "+Thread.currentThread().getName());
				DordetiaLog.v(THIS_FILE,"this:"+toString());
				
				if ("0".equals(statueEvent.getStatue())) {
					DordetiaLog.d(THIS_FILE, statueEvent.getNum() + "释放话权");
					// Only this user's own release clears pushDownFlag, which lets
					// GroupCall.groupCallApply send a new talk request; every release reports
					// onGroupFree.
					if (((CallManager.getUserName())).equals(statueEvent
							.getNum())) {

						JsoaGlobalVar.pushDownFlag = false;

					}
					if (sipPhone.mSipPhoneListener != null) {
						sipPhone.mSipPhoneListener.onGroupFree();
					}

				} else if ("1".equals(statueEvent.getStatue())) {

					String talkName = statueEvent.getNum();
					DordetiaLog.d(THIS_FILE, talkName + "获取话权");

					// Another member talking reports onGroupListen with that member's number; this
					// user talking reports onGroupTalk.
					if (!talkName.equals(((CallManager.getUserName())))) {
						if (sipPhone.mSipPhoneListener != null) {
							sipPhone.mSipPhoneListener.onGroupListen(talkName);
						}
					} else {
						if (sipPhone.mSipPhoneListener != null) {
							sipPhone.mSipPhoneListener.onGroupTalk();
						}
					}
						

				}

			}
		}

	}

	/**
	 * Unlike JoinGroupOKAction, this sets only the preferred outgoing group and leaves
	 * currentGroup unchanged; an empty value is stored but not reported.
	 */
	private class OutPreferGroupSetAction implements Action {

		@Override
		public void run(Object object) {
			if (object instanceof OutPreferGroupEvent) {
				OutPreferGroupEvent event = (OutPreferGroupEvent) object;
				JsoaGlobalVar.outPreferGroup = event.getOutpreferGroup();
				DordetiaLog.d(THIS_FILE, "OutPreferGroupSetAction");
				if (!"".equals(JsoaGlobalVar.outPreferGroup)
						&& sipPhone.mSipPhoneListener != null) {
					sipPhone.mSipPhoneListener
							.onOutPreferGroup(GroupCall
									.getGroupName(JsoaGlobalVar.outPreferGroup),
									GroupCall
											.getGroupNum(JsoaGlobalVar.outPreferGroup));
				}
			}
		}
	}

	/**
	 * Maps three group states to callbacks; HAVE_RIGHT reports onGroupFree, the same callback
	 * ResumeListeningAction uses for that state, and other states are ignored.
	 */
	private class GroupStateChangeAction implements Action {

		@Override
		public void run(Object object) {
			if (object instanceof GroupStateEvent) {

				State state = ((GroupStateEvent) object).getState();

				if (state == State.IDLE) {
					DordetiaLog.d(THIS_FILE, "call onIdle");
					if (sipPhone.mSipPhoneListener != null) {
						sipPhone.mSipPhoneListener.onGroupIdle();
					}
				} else if (state == State.TALK_APPLYING) {
					DordetiaLog.d(THIS_FILE, "call onTalkApplying");
					if (sipPhone.mSipPhoneListener != null) {
						sipPhone.mSipPhoneListener.onGroupTalkApplying();
					}
				} else if (state == State.HAVE_RIGHT) {
					DordetiaLog.d(THIS_FILE, "call onFree");
					if (sipPhone.mSipPhoneListener != null) {
						sipPhone.mSipPhoneListener.onGroupFree();
					}
				}

			}

		}

	}

	/**
	 * Restores the listener's view after listening resumes. In NO_RIGHT the talker from
	 * CallManager.getTalkNum is reported unless it is this user, in which case nothing is sent.
	 * HAVE_RIGHT reports free, and other states do nothing.
	 */
	private class ResumeListeningAction implements Action {
		@Override
		public void run(Object object) {
			if (object instanceof ResumeListeningEvent) {
				ResumeListeningEvent listenEvent = (ResumeListeningEvent) object;
				State groupState = listenEvent.getGroupState();
				DordetiaLog.v(THIS_FILE,"ResumeListeningEvent groupState:"+groupState);
				if (groupState == State.NO_RIGHT) {
					String  talkName = CallManager.getTalkNum();
					if (!talkName.equals(CallManager.getUserName())) {
						if (sipPhone.mSipPhoneListener != null) {
							sipPhone.mSipPhoneListener.onGroupListen(talkName);
						}
					}
				} else if (groupState == State.HAVE_RIGHT) {
					if (sipPhone.mSipPhoneListener != null) {
						sipPhone.mSipPhoneListener.onGroupFree();
					}

				}
			}

		}
	}

}
