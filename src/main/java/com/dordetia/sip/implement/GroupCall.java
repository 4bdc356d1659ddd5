/*
 * Sends group push-to-talk requests to SipSessionService2 and parses group strings. Each request
 * builds an event, wraps it in an android Message with what 0 and sends it to the existing service
 * instance. JsoaGlobalVar.pushDownFlag pairs a talk request with its release, and a set
 * keyDownFlag blocks both. The static fields hold shared group data, and the static helpers split
 * "name,num" strings at the last comma.
 */
package com.dordetia.sip.implement;

import android.os.Message;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.DynamicGroup;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.event.ChangeGroupEvent;
import com.dordetia.jsoa.sip.event.GroupButtonUpEvent;
import com.dordetia.jsoa.sip.event.GroupCallEvent;
import com.dordetia.jsoa.sip.event.HangupEvent;
import com.dordetia.jsoa.sip.event.SubScribeEvent;
import com.dordetia.jsoa.sip.event.UnSubScribeEvent;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;

public class GroupCall {

	private SipPhoneImpl mPhoneImpl;

	private static String TAG = "DordetiaSipPhone--GroupCall";

	public static String group = "";
	public static String outPreferGroup = "";
	public static String defaultGroup = "";
	public static String previousGroup = "";
	public static String unchangedDefaultGroup = "";
	public static ArrayList<DynamicGroup> dynamicGroups = new ArrayList<DynamicGroup>();
	public static String newDefaultGroup = "";
	public static String assignedGroup = "";

	public static String talkNum = "";
	public static String callee = "";
	public static String oldGroup = "";
	public static String clickGroupName = "";
	public static boolean isGroupCaller = false;
	public static boolean groupCalledFlag = false;

	public GroupCall(SipPhoneImpl mPhoneImpl) {
		this.mPhoneImpl = mPhoneImpl;
	}

	/**
	 * Sends a hangup marked as a group hangup, and only when the group is not idle.
	 */
	public void exitGroupCall() {

		State state = CallManager.getGroupState();
		if (state != State.IDLE) {

			HangupEvent hangEvent = new HangupEvent("audioCall");
			hangEvent.setGroupHangup(true);

			Message msg = Message.obtain(null, 0, hangEvent);
			SipSessionService2.getExistingInstance().sendMessage(msg);

		}
	}

	public void groupCallApply() {
		DordetiaLog.v(TAG, "DOWN ** JsoaGlobalVar.pushDownFlag: "
					+ JsoaGlobalVar.pushDownFlag
					+ " JsoaGlobalVar.keyDownFlag: "
					+ JsoaGlobalVar.keyDownFlag);
		// Both flags must be clear, so a second press before release sends nothing.
		if (JsoaGlobalVar.pushDownFlag == false
				&& JsoaGlobalVar.keyDownFlag == false) {
			pushDown();
		}

	}
	
	private void pushDown(){
		State groupState = CallManager.getGroupState();
		if ("".equals(JsoaGlobalVar.currentGroup)) {
			DordetiaLog.v(TAG, "not in any group");
			return;
		} else {
			DordetiaLog.v(TAG, "groupState" + groupState + " group num "
					+ JsoaGlobalVar.currentGroup);
		}

		// Requests are sent only from IDLE, HAVE_RIGHT or NO_RIGHT; any other state, such as
		// TALK_APPLYING, drops the press.
		if (groupState != State.IDLE && groupState != State.HAVE_RIGHT
				&& groupState != State.NO_RIGHT) {

			DordetiaLog.v(TAG, "not in State.HAVE_RIGHT, not pushDown!!!");
			return;
		}
		GroupCallEvent grpCall = new GroupCallEvent(
				GroupCall.getGroupNum(JsoaGlobalVar.currentGroup));
		Message msg = Message.obtain(null, 0, grpCall);
		SipSessionService2.getExistingInstance().sendMessage(msg);

		groupState = State.IDLE;
		// Set after sending so that groupCallRelease will send the matching button-up;
		// GroupActionsProcess also clears it when this user's release status arrives.
		JsoaGlobalVar.pushDownFlag = true;
	}
	
	private void pushUp() {
		DordetiaLog.v(TAG, "pushUp:pushDownFlag"+JsoaGlobalVar.pushDownFlag);
		// Without a prior pushDown nothing is sent; the flag is cleared right after sending so the
		// release goes out once.
		if (JsoaGlobalVar.pushDownFlag) {
			GroupButtonUpEvent buttonUpEvent = new GroupButtonUpEvent();
			Message msg = Message.obtain(null, 0, buttonUpEvent);
			SipSessionService2.getExistingInstance().sendMessage(msg);
			JsoaGlobalVar.pushDownFlag = false;
		}
	}	
	public void groupCallRelease() {
		DordetiaLog.v(TAG, "UP ** JsoaGlobalVar.pushDownFlag: "
					+ JsoaGlobalVar.pushDownFlag
					+ " JsoaGlobalVar.keyDownFlag: "
					+ JsoaGlobalVar.keyDownFlag);

		if (JsoaGlobalVar.pushDownFlag &&
				JsoaGlobalVar.keyDownFlag == false) {
			pushUp();
		}
	}

	/**
	 * The hangup is queued before the change event, so ending the call is requested before the
	 * switch; unlike exitGroupCall, it is not marked as a group hangup.
	 */
	public void changeGroup(String name, String group) {
		State state = CallManager.getGroupState();

		if (state != State.IDLE) {
			HangupEvent hangEvent = new HangupEvent("audioCall");

			Message msg = Message.obtain(null, 0, hangEvent);
			SipSessionService2.getExistingInstance().sendMessage(msg);
		}
		ChangeGroupEvent changeEvent = new ChangeGroupEvent(group);
		changeEvent.setClickGroupName(name);

		Message msg = Message.obtain(null, 0, changeEvent);
		SipSessionService2.getExistingInstance().sendMessage(msg);

	}

	public void subscribeGroupState(String curGroupID) {
		SubScribeEvent sub = new SubScribeEvent();
		sub.setCurGroupID(curGroupID);
		Message msg = Message.obtain(null, 0, sub);
		SipSessionService2.getExistingInstance().sendMessage(msg);
	}

	public void unSubscribeGroupState(String group) {
		UnSubScribeEvent unsub = new UnSubScribeEvent(group);
		Message msg = Message.obtain(null, 0, unsub);
		SipSessionService2.getExistingInstance().sendMessage(msg);
	}

	void onLoginRegistering() {
	}

	void onLoginRegisterd() {

		// The two lists are joined as returned, with no separator added here.
		JsoaGlobalVar.currentGroup = CallManager.getDefaultGroup();
		JsoaGlobalVar.outPreferGroup = JsoaGlobalVar.currentGroup;
		JsoaGlobalVar.dynamicGroups = CallManager.getDynamicGroups()
				+ CallManager.getGroup();
	}

	/**
	 * Copies defaultGroup into the other four fields; these are GroupCall's own fields, not the
	 * ones in JsoaGlobalVar.
	 */
	public static void initGroupVars() {
		previousGroup = defaultGroup;
		unchangedDefaultGroup = previousGroup;
		assignedGroup = unchangedDefaultGroup;
		outPreferGroup = unchangedDefaultGroup;
	}

	public static String removeGroupNamePrefix(String name) {
		// "tmp_team" becomes "team"; names without the prefix are returned unchanged.
		if (name.startsWith("tmp_")) {
			name = name.replaceFirst("tmp_", "");
		}
		return name;
	}

	/**
	 * mediatype does not affect the result.
	 */
	public static String addGroupNamePrefix(String name, int mediatype) {
		return "tmp_" + name;
	}

	public static String getGroupName(String groupStr) {
		if (groupStr == null || "".equals(groupStr)) {
			return "";
		}
		// Splitting at the last comma keeps commas in the name: "A,B,100" gives name "A,B". A
		// string with no comma is returned whole here, and getGroupNum returns it whole as the
		// number too.
		if(groupStr.contains(",")){
			int index = groupStr.lastIndexOf(",");
			groupStr = groupStr.substring(0, index);
		}
		
		return groupStr;

	}

	public static String getGroupNum(String groupStr) {
		if (groupStr == null || "".equals(groupStr)) {
			return "";
		}

		if(groupStr.contains(",")){
			int index = groupStr.lastIndexOf(",");
			groupStr = groupStr.substring(index + 1);
		}
		return groupStr;
	}

}
