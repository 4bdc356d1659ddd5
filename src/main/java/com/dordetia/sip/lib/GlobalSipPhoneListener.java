/*
 * Fans out each SIP phone callback to every listener registered for that kind of event, so many
 * screens can follow one phone through a single object, the one the manager hands out through
 * CmaSipPhoneHelper.getGlobalListener. Each event family has its own nested interface, an
 * add/remove pair and a copy-on-write list. The phone calls a SipPhoneListener method on this
 * object, and the matching dispatcher walks that family's list in registration order. PTT call
 * state travels on the call-state list, and recognizer, network-disconnect and data-refresh events
 * reuse the same pattern.
 */
package com.dordetia.sip.lib;

import android.os.Bundle;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GlobalSipPhoneListener implements SipPhone.SipPhoneListener {
	/**
	 * Copy-on-write lists let a listener add or remove itself or another listener while a dispatch
	 * is running. Each loop walks a snapshot taken when its iterator was made, so no
	 * ConcurrentModificationException arises, and a listener added mid-dispatch is first called on
	 * the next event.
	 */
	private CopyOnWriteArrayList<LoginResultListener> loginListeners = new CopyOnWriteArrayList<LoginResultListener>();
	private CopyOnWriteArrayList<LogoutResultListener> logoutListeners = new CopyOnWriteArrayList<LogoutResultListener>();
	private CopyOnWriteArrayList<OnCallStateChangedListener> callStateListeners = new CopyOnWriteArrayList<OnCallStateChangedListener>();
	private CopyOnWriteArrayList<GroupCallListener> GroupCallListeners = new CopyOnWriteArrayList<GroupCallListener>();
	private CopyOnWriteArrayList<GroupExtenStateListener> groupExtenStateListeners = new CopyOnWriteArrayList<GroupExtenStateListener>();
	private CopyOnWriteArrayList<MessageStateListener> messageStateListeners = new CopyOnWriteArrayList<MessageStateListener>();
	private CopyOnWriteArrayList<DynamicGroupListener> dynamicGroupListeners = new CopyOnWriteArrayList<DynamicGroupListener>();
	private CopyOnWriteArrayList<MultifunctionStateListener> multifunctionStateListeners = new CopyOnWriteArrayList<MultifunctionStateListener>();
	private CopyOnWriteArrayList<RecognizerListener> recognizerListeners = new CopyOnWriteArrayList<RecognizerListener>();
	private CopyOnWriteArrayList<NetWorkDisconnectListener> netWorkDisconnectListeners = new CopyOnWriteArrayList<NetWorkDisconnectListener>();
	private CopyOnWriteArrayList<DataRefreshListener> dataRefreshListeners = new CopyOnWriteArrayList<DataRefreshListener>();
	public interface DataRefreshListener
	{
		public void onDataRefresn(int type);
	}
	public interface LoginResultListener
	{
		public void onLoginResult(int result);
	}
	public void addLoginResultListener(LoginResultListener lr)
	{
		// There is no duplicate check: adding the same listener twice makes it receive every login
		// result twice, and one remove call takes out only the first copy.
		loginListeners.add(lr);
		
	}
	public void removeLoginResultListener(LoginResultListener lr)
	{
		// Removal matches by equals; removing a listener that was never added leaves the list
		// unchanged.
		loginListeners.remove(lr);
	}
	@Override
	public void onLoginResult(int result) {
		// listIterator(0) starts at the head of the snapshot; with no listeners registered, the
		// loop body never runs and the result is simply dropped.
		ListIterator<LoginResultListener> iterator = loginListeners.listIterator(0);
		while (iterator.hasNext()) {
			LoginResultListener mr = iterator.next();
			// A listener that throws ends the loop, so listeners after it miss this result and the
			// exception propagates to whoever called onLoginResult.
			mr.onLoginResult(result);
		}
	}


	public interface LogoutResultListener
	{
		public void onLogoutResult(int result);
	}
	public void addLogoutResultListener(LogoutResultListener lor)
	{
		logoutListeners.add(lor);
		
	}
	public void removeLogoutResultListener(LogoutResultListener lor)
	{
		logoutListeners.remove(lor);
	}
	@Override
	public void onLogoutResult(int result) {
		ListIterator<LogoutResultListener> iterator = logoutListeners.listIterator(0);
		while (iterator.hasNext()) {
			LogoutResultListener mr = iterator.next();
			mr.onLogoutResult(result);
		}
		
	}
	/**
	 * Covers audio calls, video calls and PTT state in one interface, so an implementer must
	 * supply all fourteen methods even if it follows only audio calls.
	 */
	public interface OnCallStateChangedListener
	{
		public void onIncomingCall(String caller);
		public void onIncomingVideoCall(String caller);
		public void onIncomingCallCanceled(String caller);
		public void onIncomingVideoCallCanceled(String caller);
		public void onTakeAudioCallOK();
		public void onTakeVideoCallOK(String caller);
		public void onOutgoingRinging();
		public void onOutgoingCallCanceled(int reason);
		public void onOutgoingVideoCallCanceled(int reason);
		public void onOutgoingCallTook();
		public void onOutgoingVideoCallTook();
		public void onEndAudioCallOK();
		public void onEndVideoCallOK();
		public void onPttCallState(int state);
	}
	public void addCallStateListener(OnCallStateChangedListener lr)
	{
		// This one list serves every call-state callback, including onPttCallState further down,
		// so one registration receives them all.
		this.callStateListeners.add(lr);
	}
	public void removeCallStateListener(OnCallStateChangedListener lr)
	{
		this.callStateListeners.remove(lr);
	}
	@Override
	public void onIncomingCall(String caller) {
		// iterator() yields the same snapshot that listIterator(0) gives in the other dispatchers;
		// the two styles behave alike here.
		Iterator<OnCallStateChangedListener> iterator = callStateListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onIncomingCall(caller);
		}
		
	}

	@Override
	public void onIncomingVideoCall(String caller) {
		Iterator<OnCallStateChangedListener> iterator = callStateListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onIncomingVideoCall(caller);
		}
		
	}

	@Override
	public void onIncomingCallCanceled(String caller) {
		Iterator<OnCallStateChangedListener> iterator = callStateListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onIncomingCallCanceled(caller);
		}
		
	}
	@Override
	public void onIncomingVideoCallCanceled(String caller) {
		Iterator<OnCallStateChangedListener> iterator = callStateListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onIncomingVideoCallCanceled(caller);
		}
		
	}

	@Override
	public void onTakeAudioCallOK() {
		Iterator<OnCallStateChangedListener> iterator = callStateListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onTakeAudioCallOK();
		}

	}

	@Override
	public void onTakeVideoCallOK(String caller) {
		Iterator<OnCallStateChangedListener> iterator = callStateListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onTakeVideoCallOK(caller);
		}	
	}

	/**
	 * Goes to the same call-state listeners as the incoming-call events, so one listener sees both
	 * directions of a call.
	 */
	public void onOutgoingRinging() {
		Iterator<OnCallStateChangedListener> iterator = callStateListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onOutgoingRinging();
		}		
	}

	@Override
	public void onOutgoingCallCanceled(int reason) {
		Iterator<OnCallStateChangedListener> iterator = callStateListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onOutgoingCallCanceled(reason);
		}
	}

	@Override
	public void onOutgoingVideoCallCanceled(int reason) {
		Iterator<OnCallStateChangedListener> iterator = callStateListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onOutgoingVideoCallCanceled(reason);
		}
	}

	@Override
	public void onOutgoingCallTook() {
		Iterator<OnCallStateChangedListener> iterator = callStateListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onOutgoingCallTook();
		}
	}

	@Override
	public void onOutgoingVideoCallTook() {
		Iterator<OnCallStateChangedListener> iterator = callStateListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onOutgoingVideoCallTook();
		}
	}

	@Override
	public void onEndAudioCallOK() {
		Iterator<OnCallStateChangedListener> iterator = callStateListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onEndAudioCallOK();
		}
	}

	@Override
	public void onEndVideoCallOK() {
		Iterator<OnCallStateChangedListener> iterator = callStateListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onEndVideoCallOK();
		}
	}
	/**
	 * Group-call events have a list separate from the one-to-one call-state list, so a screen that
	 * follows both must register on each.
	 */
	public interface GroupCallListener
	{
		public void onOutPreferGroup(String groupId, String destination);
		public void onJoinGroupOK(String groupId,String destination);
		public void onGroupIdle();
		public void onGroupListen(String destination);
		public void onGroupTalk();
		public void onGroupFree();
		public void onGroupTalkApplying();
		public void onHaveUpGroup(String groupId, boolean isInviteAdd);
		public void haveExitGroup();
		
	}
	public void addGroupCallListener(GroupCallListener lr)
	{
		GroupCallListeners.add(lr);
	}
	public void removeGroupCallListener(GroupCallListener lr)
	{
		GroupCallListeners.remove(lr);
	}
	
	@Override
	public void onOutPreferGroup(String groupId, String desintation) {
		ListIterator<GroupCallListener> iterator = GroupCallListeners.listIterator(0);
		while(iterator.hasNext()){
			iterator.next().onOutPreferGroup(groupId,desintation);
		}
	}
	@Override
	public void onJoinGroupOK(String groupId,String destination) {
		ListIterator<GroupCallListener> iterator = GroupCallListeners.listIterator(0);
		while(iterator.hasNext()){
			iterator.next().onJoinGroupOK(groupId,destination);
		}
	}
	@Override
	public void onGroupIdle() {
		ListIterator<GroupCallListener> iterator = GroupCallListeners.listIterator(0);
		while(iterator.hasNext()){
			iterator.next().onGroupIdle();
		}
	}
	@Override
	public void onGroupListen(String desination) {
		ListIterator<GroupCallListener> iterator = GroupCallListeners.listIterator(0);
		while(iterator.hasNext()){
			iterator.next().onGroupListen(desination);
		}
	}
	@Override
	public void onGroupTalk() {
		ListIterator<GroupCallListener> iterator = GroupCallListeners.listIterator(0);
		while(iterator.hasNext()){
			iterator.next().onGroupTalk();
		}	
	}
	@Override
	public void onGroupFree() {
		ListIterator<GroupCallListener> iterator = GroupCallListeners.listIterator(0);
		while(iterator.hasNext()){
			iterator.next().onGroupFree();
		}
	}
	@Override
	public void onGroupTalkApplying() {
		ListIterator<GroupCallListener> iterator = GroupCallListeners.listIterator(0);
		while(iterator.hasNext()){
			iterator.next().onGroupTalkApplying();
		}
	}
	@Override
	public void onHaveUpGroup(String groupId, boolean isInviteAdd) {
		ListIterator<GroupCallListener> iterator = GroupCallListeners.listIterator(0);
		while(iterator.hasNext()){
			// isInviteAdd is passed through as given; this class keeps no group membership state
			// of its own.
			iterator.next().onHaveUpGroup(groupId,isInviteAdd);
		}
	
	}
	
	@Override
	public void haveExitGroup(){
		ListIterator<GroupCallListener> iterator = GroupCallListeners.listIterator(0);
		while(iterator.hasNext()){
			iterator.next().haveExitGroup();
		}
	}
	
	public interface GroupExtenStateListener
	{
		public void onGetGroupExtenState(Map<String, Map<String, String>> stateMap);
		public void onGroupDestinationSet(final  Object result);
		public void onGroupDestinationRemove(String group);
	}
	
	public void addGroupExtenStateListener(GroupExtenStateListener lr)
	{
		this.groupExtenStateListeners.add(lr);
	}
	public void removeGroupExtenStateListener(GroupExtenStateListener lr)
	{
		this.groupExtenStateListeners.remove(lr);
	}
	@Override
	public void onGetGroupExtenState(Map<String, Map<String, String>> stateMap) {
		ListIterator<GroupExtenStateListener> iterator = groupExtenStateListeners.listIterator(0);
		while(iterator.hasNext()){
			iterator.next().onGetGroupExtenState(stateMap);
		}	
	}
	@Override
	public void onGroupDestinationSet(Object result) {
		ListIterator<GroupExtenStateListener> iterator = groupExtenStateListeners.listIterator(0);
		while(iterator.hasNext()){
			iterator.next().onGroupDestinationSet(result);
		}	
	}
	@Override
	public void onGroupDestinationRemove(String group) {
		ListIterator<GroupExtenStateListener> iterator = groupExtenStateListeners.listIterator(0);
		while(iterator.hasNext()){
			iterator.next().onGroupDestinationRemove(group);
		}		
	}
	public interface  MessageStateListener
	{
		public void onSendMsgStatus(long id, int result);
		public void onReceiveMsg(String from, String to, String content,
				long messageid, long time);
		public void onFileTransport(String filename,int filesize,int id, String filepath,long MessageId);
		
	}
	public void addMessageStateListener(MessageStateListener lr)
	{
		this.messageStateListeners.add(lr);
	}
	public void removeMessageStateListener(MessageStateListener lr)
	{
		this.messageStateListeners.remove(lr);
	}
	@Override
	public void onSendMsgStatus(long id, int result) {
		Iterator<MessageStateListener> iterator = messageStateListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onSendMsgStatus(id,result);
		}		
	}
	@Override
	public void onReceiveMsg(String from, String to, String content,
			long messageid, long time) {
		// Every registered message listener receives every incoming message; any filtering by
		// sender or recipient is left to each listener.
		Iterator<MessageStateListener> iterator = messageStateListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onReceiveMsg(from,to,content,messageid,time);
		}
		
	}
	@Override
	public void onFileTransport(String filename,int filesize,int id, String filepath,long MessageId) {
		Iterator<MessageStateListener> iterator = messageStateListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onFileTransport(filename,filesize,id,filepath,MessageId);
		}		
	}
	
	public interface DynamicGroupListener
	{
		/**
		 * All three methods take two strings in the same order, and this class forwards both
		 * without reading them.
		 */
		public void onNewDynamicGroup(String groupId, String groupId1);
		public void onUpdateDynamicGroup(String groupId, String groupId1);
		public void onDeleteDynamicGroup(String groupId, String groupId1);
		
	}
	public void addDynamicGroupListener(DynamicGroupListener lr)
	{
		this.dynamicGroupListeners.add(lr);
	}
	public void removeDynamicGroupListener(DynamicGroupListener lr)
	{
		this.dynamicGroupListeners.remove(lr);
	}
	@Override
	public void onNewDynamicGroup(String groupId, String groupId1) {
		// Same snapshot loop as the login dispatch: an exception from one listener skips the rest
		// for this event.
		ListIterator<DynamicGroupListener> iterator = dynamicGroupListeners.listIterator(0);
		while (iterator.hasNext()) {
			DynamicGroupListener mr = iterator.next();
			mr.onNewDynamicGroup(groupId,groupId1);
		}
		
	}
	@Override
	public void onUpdateDynamicGroup(String groupId, String groupId1) {
		ListIterator<DynamicGroupListener> iterator = dynamicGroupListeners.listIterator(0);
		while (iterator.hasNext()) {
			DynamicGroupListener mr = iterator.next();
			mr.onUpdateDynamicGroup(groupId,groupId1);
		}
		
	}
	@Override
	public void onDeleteDynamicGroup(String groupId, String groupId1) {
		ListIterator<DynamicGroupListener> iterator = dynamicGroupListeners.listIterator(0);
		while (iterator.hasNext()) {
			DynamicGroupListener mr = iterator.next();
			mr.onDeleteDynamicGroup(groupId,groupId1);
		}
		
	}
	@Override
	public void onPttCallState(int state) {
		Iterator<OnCallStateChangedListener> iterator = callStateListeners
				.iterator();
		while (iterator.hasNext()) {
			OnCallStateChangedListener of = iterator.next();
			of.onPttCallState(state);
		}
		
	}
	public interface MultifunctionStateListener
	{
		public void onForwardSipResult(String result);
		public void onWifiAndGSMResult(int result);
	
	}
	public void addMultifunctionStateListener(MultifunctionStateListener lr)
	{
		this.multifunctionStateListeners.add(lr);
	}
	public void removeMultifunctionStateListener(MultifunctionStateListener lr)
	{
		this.multifunctionStateListeners.remove(lr);
	}
	@Override
	public void onForwardSipResult(String result) {
		// Forward and Wi-Fi/GSM results share one list, so a listener interested in only one must
		// still implement both methods.
		Iterator<MultifunctionStateListener> iterator = multifunctionStateListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onForwardSipResult(result);
		}	
	}
	@Override
	public void onWifiAndGSMResult(int result) {
		Iterator<MultifunctionStateListener> iterator = multifunctionStateListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onWifiAndGSMResult(result);
		}
	}
	public interface RecognizerListener
	{
		void onBeginOfSpeech();

		void onError(String message, int desId);

		void onEndOfSpeech();

		void onResult(String message, boolean isLast);

		/**
		 * The byte array given to onVolumeChanged is handed to listeners as a shared reference,
		 * not a copy.
		 */
		void onVolumeChanged(int v, byte[] arg1);

		void onEvent(int eventType, int eventType1, int arg2, Bundle obj);
		

	};
	public void addRecognizerListener(RecognizerListener lr)
	{
		this.recognizerListeners.add(lr);
	}
	public void removeRecognizerListener(RecognizerListener lr)
	{
		this.recognizerListeners.remove(lr);
	}
	public void onBeginOfSpeech() {
		// With no recognizer listeners registered, recognizer events are dropped without effect.
		Iterator<RecognizerListener> iterator = recognizerListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onBeginOfSpeech();
		}
		
	}
	public void onError(String message, int desId) {
		Iterator<RecognizerListener> iterator = recognizerListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onError(message,desId);
		}		
	}
	public void onEndOfSpeech() {
		Iterator<RecognizerListener> iterator = recognizerListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onEndOfSpeech();
		}
		
	}
	public void onResult(String result, boolean isLast) {
		Iterator<RecognizerListener> iterator = recognizerListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onResult(result,isLast);
		}
		
	}
	public void onVolumeChanged(int v, byte[] arg1) {
		Iterator<RecognizerListener> iterator = recognizerListeners.iterator();
		while(iterator.hasNext()){
			// Each listener gets the very same arg1 array instance, so a listener that writes into
			// it changes what the following listeners read.
			iterator.next().onVolumeChanged(v,arg1);
		}
		
	}
	public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		Iterator<RecognizerListener> iterator = recognizerListeners.iterator();
		while(iterator.hasNext()){
			// The Bundle is forwarded as a single shared instance, just like the byte array above.
			iterator.next().onEvent(eventType,arg1,arg2,obj);
		}
		
	}

	public interface NetWorkDisconnectListener
	{
		public void onNetWorkDisconnect();
	};
	public void addNetWorkDisconnectListener(NetWorkDisconnectListener lr)
	{
		this.netWorkDisconnectListeners.add(lr);
	}
	public void removeNetWorkDisconnectListener(NetWorkDisconnectListener lr)
	{
		this.netWorkDisconnectListeners.remove(lr);
	}
	@Override
	public void onNetWorkDisconnect() {
		// Nothing here tracks connection state, so each call announces a disconnect again to every
		// registered listener, even if one was just reported.
		Iterator<NetWorkDisconnectListener> iterator = netWorkDisconnectListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onNetWorkDisconnect();
		}
		
	}
	public void addDataRefreshListener(DataRefreshListener lr)
	{
		// DataRefreshListener is declared near the top of the class; its list works the same way
		// as the others.
		this.dataRefreshListeners.add(lr);
	}
	public void removeDataRefreshListener(DataRefreshListener lr)
	{
		this.dataRefreshListeners.remove(lr);
	}
	public void onDataRefresn(int type) {
		// Any code holding this object can call this to notify every DataRefreshListener; the type
		// value is forwarded unchanged and not checked here.
		Iterator<DataRefreshListener> iterator = dataRefreshListeners.iterator();
		while(iterator.hasNext()){
			iterator.next().onDataRefresn(type);
		}
		
	}
}
