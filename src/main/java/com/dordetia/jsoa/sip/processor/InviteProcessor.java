/*
 * Handles SIP INVITE traffic for group calls: incoming group INVITEs, responses to the device's
 * own group INVITEs, and client transaction timeouts. handleRequest first answers busy when group
 * calls are switched off or the lock flag is set. Otherwise it settles any existing audio or video
 * call, records a CallInfoBean in the listener's call list and updates the SipManager's active and
 * default groups. It then sends ringing and calls SipUtil.sendInviteOK, dropping the bean if that
 * returns false. handleResponse reaches a bean only through the channel stored for its Call-ID in
 * the listener's extra headers, and handleTimeout cancels group INVITEs still waiting for an
 * answer. All handlers are synchronized on the processor, so they never run at the same time and
 * share the tiptoneNeeded field safely.
 */
package com.dordetia.jsoa.sip.processor;

import android.net.sip.SipProfile;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jainsip.javax.sip.message.SIPRequest;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.MethodProcessor;
import com.dordetia.jsoa.sip.core.SipManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.GroupStatueEvent;
import com.dordetia.jsoa.sip.event.HangupEvent;
import com.dordetia.jsoa.sip.event.JoinGroupOkEvent;
import com.dordetia.jsoa.sip.media.SoundPlayManager;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.implement.SipPhoneImpl;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import custom.javax.sip.ClientTransaction;
import custom.javax.sip.RequestEvent;
import custom.javax.sip.ResponseEvent;
import custom.javax.sip.ServerTransaction;
import custom.javax.sip.TimeoutEvent;
import custom.javax.sip.address.URI;
import custom.javax.sip.header.CallIdHeader;
import custom.javax.sip.header.FromHeader;
import custom.javax.sip.header.Header;
import custom.javax.sip.header.ToHeader;
import custom.javax.sip.message.Request;
import custom.javax.sip.message.Response;

import java.util.regex.Matcher;

public class InviteProcessor extends MethodProcessor {

	public InviteProcessor(SipManager sipSession, SipSessionService2 listener) {
		super(sipSession, listener);
	}
	
	/**
	 * Asks for a tiptone when a new group call arrives while another audio or video call is kept.
	 * It is reset at the start of each request, so a value from an earlier request never carries
	 * over, and it is read only after the call has been accepted.
	 */
	private boolean tiptoneNeeded = false;
	@Override
	public synchronized boolean handleRequest(RequestEvent requestEvent) {
	   tiptoneNeeded = false;
	   String showLockString = "showLock";
	   //group call disabled or phone locked then send busy here to server
       boolean cannotGroup =(CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("menu_groupcall_enabled", true) == false && CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("groupcall_enabled", true) == false) || CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean(showLockString, false);
        if(cannotGroup){
			SipUtil.sendInviteBusyHere(requestEvent);
			return true;
		}
		
		// Stays null until the bean is added to the call list, so the catch block only removes and
		// rejects a call that was actually recorded.
		CallInfoBean newCall = null;
		try {
			DordetiaLog.i("groupcall", "------------>processing InviteGroup");
			SIPRequest sipRequest = (SIPRequest) requestEvent.getRequest();
			String channelCall = "audioCall";
			Header pttExt = sipRequest.getHeader("Ptt-Extension");
			//ptt profile
			if(null != pttExt && 0 >
				pttExt.toString().indexOf("ceictptt")) {
				return false;
			}
			FromHeader fromHeader = (FromHeader)sipRequest.getHeader(FromHeader.NAME);
			URI fromUri = fromHeader.getAddress().getURI();
			URI toUri = ((ToHeader)sipRequest.getHeader(ToHeader.NAME)).getAddress().getURI();

			CallInfoBean oldCallInfo = SipUtil.getCallInfoBeanOneByChannel(listener.getCallInfoList(), channelCall);
			if(null != oldCallInfo) {
				DordetiaLog.v("inviteGroupmessage", oldCallInfo.getForeignNum() +"oldCallInfoBean.getCallState()" +oldCallInfo.getCallState());
				// If the existing audio call is already an incoming or outgoing group call, the
				// new INVITE is answered busy. It is still recorded in the call list, with no
				// state set, and passed to SipPhoneImpl.multipleNotify with its dynamic group name
				// and foreign number.
				if(oldCallInfo.getCallState() == State.IN_GROUP_CALL || oldCallInfo.getCallState() == State.OUT_GROUP_CALL) {
						SipUtil.sendInviteBusyHere(requestEvent);
						CallInfoBean callInfoBean = new CallInfoBean(SipUtil.getKey(sipRequest), channelCall, new SipProfile.Builder(toUri.toString()).build().getUserName(), new SipProfile.Builder(fromUri.toString()).build().getUserName());
						listener.getCallInfoList().add(callInfoBean);

                        SipPhoneImpl.multipleNotify(sipManager.getDynamicGroupName(callInfoBean.getForeignNum()), callInfoBean.getForeignNum());

						return true;
				}else if(oldCallInfo.getCallState() == State.INCOMING || oldCallInfo.getCallState() == State.IN_INCOMING_CALL || oldCallInfo.getCallState() == State.IN_OUTBOUND_CALL || oldCallInfo.getCallState() == State.OUTBOUND){
                     String foreignNum = new SipProfile.Builder(fromUri.toString()).build().getUserName();
                    		 // An ordinary audio call that is ringing or active is hung up when
                    		 // the caller's user name is 99999 or group calls are preferred.
                    		 // Otherwise both calls are kept and only the tiptone is requested.
                    		 if("99999".equals(foreignNum) || JsoaGlobalVar.groupCallPrefer){
                    			 listener.hangup(new HangupEvent("audioCall"), false);
                    		 }else
			                    tiptoneNeeded = true;
				}
			}
			
			CallInfoBean oldVideoCallInfo = SipUtil.getCallInfoBeanOneByChannel(listener.getCallInfoList(), "videoCall");
			if(null != oldVideoCallInfo) {
				DordetiaLog.v("inviteGroupmessage", "vCallInfoBean.getCallState()" +oldVideoCallInfo.getCallState());
				// A video call in any of the four player states is never hung up here. Only the
				// tiptone is requested, and only when group calls are not preferred.
				if(oldVideoCallInfo.getCallState() == State.IN_PLAYER_VIDEO || oldVideoCallInfo.getCallState() == State.IN_WAIT_PLAYER_VIDEO || oldVideoCallInfo.getCallState() == State.OUT_PLAYER_VIDEO || oldVideoCallInfo.getCallState() == State.OUT_WAIT_PLAYER_VIDEO) {
					
					if(!JsoaGlobalVar.groupCallPrefer){
						tiptoneNeeded = true;
					}
				}
			}
			
			// The bean is built from SipUtil.getKey of the request and the user names of its To
			// and From URIs, on the audioCall channel.
			CallInfoBean callInfoBean = new CallInfoBean(SipUtil.getKey(sipRequest), channelCall, new SipProfile.Builder(toUri.toString()).build().getUserName(), new SipProfile.Builder(fromUri.toString()).build().getUserName());
			listener.getCallInfoList().add(callInfoBean);
			newCall = callInfoBean;
			
			String groupname = sipManager.getDynamicGroupName(callInfoBean.getForeignNum());

			// The active group is stored as "name,number"; for example, group name "Team" with
			// foreign number 99999 gives "Team,99999".
			sipManager.setActiveGroup(groupname+","+ callInfoBean.getForeignNum());
			DordetiaLog.v("inviteGroupmessage", "1callInfoBean.getForeignNum()" + callInfoBean.getForeignNum());
			// A header containing "ceictptt ceictims" after its first character gives this device
			// the floor (HAVE_RIGHT) on both the listener and the bean.
			if(null != pttExt && 0 < pttExt.toString().indexOf("ceictptt ceictims")) {
				listener.setPttState(State.HAVE_RIGHT);
				callInfoBean.setPttState(State.HAVE_RIGHT);
				// The current default is saved as the previous group. The first ';'-separated
				// entry of getGroup whose GroupCall.getGroupNum is 99999 then becomes both the new
				// default and the default, after the old default is saved. For example, "a;b"
				// where b's number is 99999 makes "b" the default. If no entry matches, the
				// defaults stay as they were, but the join event still fires with
				// getNewDefaultGroup.
				if("99999".equals(callInfoBean.getForeignNum())){
					
					sipManager.setPreviousGroup(sipManager.getDefaultGroup());
					DordetiaLog.v("1inviteGroupmessage", "sipSession.getGroup()" + sipManager.getGroup());
					DordetiaLog.v("1inviteGroupmessage", "sipSession.getDefaultGroup()" + sipManager.getDefaultGroup() + "," + "getNewDefaultGroup" + sipManager.getNewDefaultGroup());
					String []grp = sipManager.getGroup().split(";");
					for(String g : grp){
						if("99999".equals(GroupCall.getGroupNum(g))){
							sipManager.setOldGroup(sipManager.getDefaultGroup());
							sipManager.setNewDefaultGroup(g);
							sipManager.setDefaultGroup(g);
							break;
						}
					}
					// The group-creating flag is cleared before the join event fires.
					sipManager.setGroupCreating(false);
					
					JoinGroupOkEvent event = new JoinGroupOkEvent( sipManager.getNewDefaultGroup());
					event.setAutoChangeGroup(true);
					ActionManager.getInstance().fireJoinGroupOkChain(event);
				}
			}
			else{	
				// The text after the last "ceictptt " is captured. For example, a header ending in
				// "ceictptt 1001" yields "1001", which goes into a GroupStatueEvent with status
				// "1", and the floor is marked NO_RIGHT.
				Matcher m = sipManager.matchPattern(".*ceictptt (.*)", pttExt.toString());		
				if(m.find()) {
					listener.setPttState(State.NO_RIGHT);
					callInfoBean.setPttState(State.NO_RIGHT);
					
					GroupStatueEvent event = new GroupStatueEvent("1",m.group(1));
					
					// Same switch to the 99999 group as in the HAVE_RIGHT branch, but the
					// group-creating flag is left unchanged.
					if("99999".equals(callInfoBean.getForeignNum())){
						sipManager.setPreviousGroup(sipManager.getDefaultGroup());
						DordetiaLog.v("inviteGroupmessage", "sipSession.getGroup()" + sipManager.getGroup());
						DordetiaLog.v("inviteGroupmessage", "sipSession.getDefaultGroup()" + sipManager.getDefaultGroup() + "," + "getNewDefaultGroup" + sipManager.getNewDefaultGroup());
						String []grp = sipManager.getGroup().split(";");
						for(String g : grp){
							if("99999".equals(GroupCall.getGroupNum(g))){
								sipManager.setOldGroup(sipManager.getDefaultGroup());
								sipManager.setNewDefaultGroup(g);
								sipManager.setDefaultGroup(g);
								break;
							}
						}
						JoinGroupOkEvent joinGroupOkEvent = new JoinGroupOkEvent( sipManager.getNewDefaultGroup());
						joinGroupOkEvent.setAutoChangeGroup(true);
						ActionManager.getInstance().fireJoinGroupOkChain(joinGroupOkEvent);
					}
					DordetiaLog.v("inviteGroupmessage", "callInfoBean.getForeignNum()" + callInfoBean.getForeignNum());
					// The status event is only stored on the bean here, not fired.
					callInfoBean.setGroupStatueEvent(event);	
				}
				

			}
			// Local media info and the SDP built from the INVITE are set on the bean before
			// ringing is sent.
			callInfoBean.setLocalMediaInfo(listener.getLocalMediaInfo());
			callInfoBean.setSdp(SipUtil.createSDP(sipRequest));

			// The server transaction returned by sendRinging is kept with the request event. The
			// dialog is copied only if the transaction already has one.
			ServerTransaction serverTransaction = SipUtil.sendRinging(requestEvent);

			callInfoBean.setRequestEvent(requestEvent);
			callInfoBean.setServerTransaction(serverTransaction);
			if(null != serverTransaction.getDialog()) {
				callInfoBean.setDialog(serverTransaction.getDialog());
			}
			    // The waiting state is set before sendInviteOK, so the catch block below leaves
			    // this bean alone once it is reached. A false result marks the bean GROUP_HANG_UP
			    // and removes it.
			    callInfoBean.setCallState(State.IN_WAIT_GROUP_CALL);
            if(SipUtil.sendInviteOK(sipManager) == false){
				callInfoBean.setCallState(State.GROUP_HANG_UP);
				listener.getCallInfoList().remove(callInfoBean);
		        return true;
			}
            
            // The tiptone starts only after sendInviteOK succeeded, and the bean is flagged so its
            // tiptone state can be read later.
            if(tiptoneNeeded){
		    		callInfoBean.setTiptone(true);
		    		SoundPlayManager.getInstance(listener.getContext()).startTiptone();
	        }
			
		} catch (Exception e) {
			e.printStackTrace();
			// A bean already in IN_WAIT_GROUP_CALL or IN_GROUP_CALL is kept. Any other recorded
			// bean is removed and the INVITE answered busy. A failure before the bean was created
			// sends nothing.
			if(null != newCall && newCall.getCallState() != State.IN_WAIT_GROUP_CALL && newCall.getCallState() != State.IN_GROUP_CALL) {
				listener.getCallInfoList().remove(newCall);
				SipUtil.sendInviteBusyHere(requestEvent);
			}
			return true;
		}
		return true;
	}
	

	@Override
	public synchronized boolean handleResponse(ResponseEvent responseEvent) {
                      
		  Response response = responseEvent.getResponse();
          String channel = (String) listener.getExtraHeaders().get(  ((CallIdHeader)response.getHeader(CallIdHeader.NAME)).getCallId()  );
          if(null == channel || channel.indexOf("GROUPCALL")<0)
        	  return false;	
          
		CallInfoBean callInfoBean = SipUtil.getCallInfoBeanByKey(listener.getCallInfoList(), SipUtil.getKey(response));
		if(null == callInfoBean) {
			return true;
		}
		// The response event, and the dialog when present, are stored on the bean before the
		// status code is examined, so every code leaves them set.
		callInfoBean.setResponseEvent(responseEvent);
		if(null != responseEvent.getDialog()) {
			callInfoBean.setDialog(responseEvent.getDialog());
		}
		int statusCode = response.getStatusCode();
		switch(statusCode) {
			//ringing
			case Response.RINGING:
				break;
			case Response.CALL_IS_BEING_FORWARDED:
				
				break;
			case Response.QUEUED:
				
				break;
			case Response.SESSION_PROGRESS:
				
				break;
			// 407 here and 401 below both resend the request with credentials through
			// retryWithAuthorization.
			case Response.PROXY_AUTHENTICATION_REQUIRED:
				retryWithAuthorization(sipManager, responseEvent);
				break;
			case Response.REQUEST_PENDING:
				
				break;
			case Response.OK:
				// The ACK goes out first. The bean is then marked established and its SDP is taken
				// from the 200, and the global listener is told the group is up before the active
				// group is set to "name,number".
				SipUtil.sendAck(responseEvent);

				callInfoBean.onEstablished();
				callInfoBean.setSdp(SipUtil.createSDP(responseEvent.getResponse()));
				callInfoBean.setLocalMediaInfo(listener.getLocalMediaInfo());

                String grpname=  sipManager.getDynamicGroupName(callInfoBean.getForeignNum());
                CmaSipPhoneHelper.getInstance().getGlobalListener().onHaveUpGroup(grpname, true);

				sipManager.setActiveGroup( grpname+","+ callInfoBean.getForeignNum());
				// On a join channel the pending new default group becomes the default, after the
				// old one is saved. The join event fires and the listener gets the floor.
				if(channel.indexOf("GROUPCALL-JOIN")>-1){
					DordetiaLog.i("InviteGroupProcessor","groupcall::::GROUPCALL-JOIN");
					sipManager.setOldGroup(sipManager.getDefaultGroup());
					sipManager.setDefaultGroup(sipManager.getNewDefaultGroup());
					
					JoinGroupOkEvent event = new JoinGroupOkEvent( sipManager.getDefaultGroup());		
					ActionManager.getInstance().fireJoinGroupOkChain(event);
					
					listener.setPttState(State.HAVE_RIGHT);
				}
				
				callInfoBean.setCallState(State.OUT_GROUP_CALL);
				callInfoBean.setPttState(State.HAVE_RIGHT);
				// An active media controller is stopped only when group calls are preferred,
				// before SipUtil.establishCall runs.
				if(listener.getMediaController().isActive() && JsoaGlobalVar.groupCallPrefer){
					listener.getMediaController().stop();
				}
				SipUtil.establishCall(sipManager, responseEvent, true);
				
				// A Ptt-Extension with "ceictptt" overrides the HAVE_RIGHT just set. The floor
				// becomes NO_RIGHT, the talk number is taken from the status event built from the
				// captured text, and that event is fired.
				Header pttExt = response.getHeader("Ptt-Extension");
		        if(null != pttExt && 0 < pttExt.toString().indexOf("ceictptt")) {
		        	Matcher m = sipManager.matchPattern(".*ceictptt (.*)", pttExt.toString());
		        	if(m.find()) {
		        		callInfoBean.setPttState(State.NO_RIGHT);
		        		listener.setPttState(State.NO_RIGHT);
						GroupStatueEvent event = new GroupStatueEvent("1", m.group(1));
						sipManager.setTalkNum(event.getNum());
						
						ActionManager.getInstance().fireGroupStatueInfoChain(event);
						DordetiaLog.i("groupcall", "groupcall:::: invite group processor call state:" + callInfoBean.getCallState());
		        	}
		        }
				
				break;
			case Response.UNAUTHORIZED:
				retryWithAuthorization(sipManager, responseEvent);
				
				break;
			// Every code not listed above lands here. On a join channel the default group is
			// switched and the join event fired whatever the code is, before the failure checks.
			default:
				DordetiaLog.i("InviteGroupProcessor", "default, statusCode:"+statusCode);
				if(channel.indexOf("GROUPCALL-JOIN")>-1){
					sipManager.setOldGroup(sipManager.getDefaultGroup());
					sipManager.setDefaultGroup(sipManager.getNewDefaultGroup());
					
					JoinGroupOkEvent event = new JoinGroupOkEvent( sipManager.getDefaultGroup());		
					ActionManager.getInstance().fireJoinGroupOkChain(event);
				}
				// For 400 and above, the global listener is told the group did not come up. The
				// response text is searched for three phrases in order. Every branch resets the
				// floor to IDLE and removes both the bean and its extra-header entry. Only "Ptt
				// create error" also clears the group-creating flag.
				if(statusCode >= 400){
					callInfoBean.onFailed();
					
					 CmaSipPhoneHelper.getInstance().getGlobalListener().onHaveUpGroup(sipManager.getDynamicGroupName(callInfoBean.getForeignNum()), false);
					 
					if (response.toString().indexOf("Ptt create error") > 0){
						callInfoBean.setPttState(State.IDLE);
						 listener.setPttState(State.IDLE);
						 callInfoBean.setCallState(State.PTT_CREATE_ERROR);
						 listener.getCallInfoList().remove(callInfoBean);
					     listener.getExtraHeaders().remove(callInfoBean.getCallId());
					     sipManager.setGroupCreating(false);
					}else if(response.toString().indexOf("group does not have established") > 0){
						callInfoBean.setPttState(State.IDLE);
						 listener.setPttState(State.IDLE);
						 callInfoBean.setCallState(State.GROUP_NOT_ESTABLISHED);
						 listener.getCallInfoList().remove(callInfoBean);
					     listener.getExtraHeaders().remove(callInfoBean.getCallId());
					}else if(response.toString().indexOf("change current group error") > 0){
						callInfoBean.setPttState(State.IDLE);
						 listener.setPttState(State.IDLE);
						 callInfoBean.setCallState(State.GROUP_NOT_ESTABLISHED);
						 listener.getCallInfoList().remove(callInfoBean);
					     listener.getExtraHeaders().remove(callInfoBean.getCallId());
					}else{
						 callInfoBean.setPttState(State.IDLE);
						 listener.setPttState(State.IDLE);
						 if(callInfoBean.getCallState() == State.IN_GROUP_CALL || callInfoBean.getCallState() == State.OUT_GROUP_CALL) {
								callInfoBean.setCallState(State.GROUP_HANG_UP);
						 }
					     listener.getCallInfoList().remove(callInfoBean);
					     listener.getExtraHeaders().remove(callInfoBean.getCallId());
					}
					
				}else if(statusCode >=300){
					callInfoBean.onFailed();
					 callInfoBean.setPttState(State.IDLE);
					 listener.setPttState(State.IDLE);
					 if(callInfoBean.getCallState() == State.IN_GROUP_CALL || callInfoBean.getCallState() == State.OUT_GROUP_CALL) {
							callInfoBean.setCallState(State.GROUP_HANG_UP);
					 }
				     listener.getCallInfoList().remove(callInfoBean);
				     listener.getExtraHeaders().remove(callInfoBean.getCallId());
				}
			break;
		}
		return true;
	}

	@Override
	public synchronized boolean handleTimeout(TimeoutEvent timeoutEvent) {
		
		try {DordetiaLog.v("inviteGroupmessage", "invite processTimeout ==" + timeoutEvent.isServerTransaction());
			if(!timeoutEvent.isServerTransaction()) {			
				ClientTransaction clientTransaction = timeoutEvent.getClientTransaction();
				// The CANCEL is built from the timed-out transaction and carries the INVITE's
				// Call-ID, From and To, so its key finds the same bean and its Call-ID removes the
				// same extra-header entry.
				Request cancelRequest = clientTransaction.createCancel();
				
				CallInfoBean callInfoBean = SipUtil.getCallInfoBeanByKey(listener.getCallInfoList(), SipUtil.getKey(cancelRequest));
				if(null == callInfoBean) {
					return super.handleTimeout(timeoutEvent);
				}
				// Only a call still waiting for an answer is cancelled. An established or already
				// ended call is left to the base handler.
				if(callInfoBean.getCallState() == State.IN_WAIT_GROUP_CALL || callInfoBean.getCallState() == State.OUT_WAIT_GROUP_CALL) {
					SipUtil.sendRequest(sipManager.getSipProvider(), cancelRequest, 100);
					DordetiaLog.v("inviteGroupmessage", "invite 超时发送cancle");
					callInfoBean.setCallState(State.GROUP_HANG_UP);
					
					callInfoBean.setPttState(State.IDLE);
					listener.setPttState(State.IDLE);
					
					listener.getExtraHeaders().remove(((CallIdHeader)cancelRequest.getHeader(CallIdHeader.NAME)).getCallId());
					listener.getCallInfoList().remove(callInfoBean);
					}
			}
		} catch(Exception e) {
			listener.setPttState(State.IDLE); 
			e.printStackTrace();
		}
		return super.handleTimeout(timeoutEvent);
	}

	@Override
	public synchronized  String getHandlerName() {
		return "INVITE";
	}



}
