/*
 * Handles BYE for calls tracked in the session's CallInfoBean list. An incoming BYE is answered
 * with 200 at once, and the matching call is then torn down according to its state. Shared calls
 * close their channel and may rejoin the group, and single calls move to a hang-up state. Group
 * calls hang up and may restore the default group, while video calls report a video hang-up and
 * restore audio routing. The bean is then dropped from the list. A BYE response clears the stored
 * extra headers for its Call-ID and resets group preferences.
 */
package com.dordetia.jsoa.sip.processor;

import android.content.SharedPreferences;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.MethodProcessor;
import com.dordetia.jsoa.sip.core.SipManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.CallStateEvent;
import com.dordetia.jsoa.sip.event.HangupEvent;
import com.dordetia.jsoa.sip.event.JoinGroupOkEvent;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.AudioRouteManager;
import com.dordetia.utils.SipMessageDispatcher;
import com.dordetia.utils.logUtils.DordetiaLog;

import custom.javax.sip.RequestEvent;
import custom.javax.sip.ResponseEvent;
import custom.javax.sip.header.CallIdHeader;
import custom.javax.sip.message.Request;
import custom.javax.sip.message.Response;

public class ByeProcessor extends MethodProcessor {
	
	private SharedPreferences prefs;
	private final String tag = "ByeProcessor";
	
	public ByeProcessor(SipManager sipSession, SipSessionService2 sipSessionService2) {
		super(sipSession, sipSessionService2);
        prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
	}

	@Override
	public synchronized boolean handleRequest(RequestEvent event) {
		// The 200 goes out before the lookup, so even a BYE for an unknown call is answered; the
		// method then returns false.
		SipUtil.sendResponse(event, 200);
		DordetiaLog.d(tag, "sipSession.getExtraHeaders().size:" + sipSession.getExtraHeaders().size());
		Request request = event.getRequest();
		CallInfoBean callInfoBean = SipUtil.getCallInfoBeanByKey(sipSession.getCallInfoList(), SipUtil.getKey(request));
		if (callInfoBean == null) {
			return false;
		}
		DordetiaLog.d(tag, "bye callInfoBean.getForeignNum()" + callInfoBean.getForeignNum());
		// Shared calls remove themselves and return early, so none of the state handling below
		// applies to them.
		if (callInfoBean.isSharedCall()) {
			callInfoBean.getSharedChannel().close();
			// joinGroupCall(false) runs unless isHandleVersion is set.
			if (!CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isHandleVersion", false)){
				sipManager.joinGroupCall(false);
			}	
			sipSession.getCallInfoList().remove(callInfoBean);
			return true;
		}
		// This event is used only by the group branch's hangup call.
		HangupEvent he = new HangupEvent("audioCall");// 音频单呼和音频组呼共用一个通道，此处只是基于这个通道的类型进行挂机操作，附加属性进行通话分类
		State state = callInfoBean.getState();
		// 注销资源
		if (callInfoBean.getState() == State.INCOMING) {// 本机处于被呼叫状态
			callInfoBean.setState(State.INCOMING_HANG_UP);
			sipSession.fireCallState(State.INCOMING_HANG_UP, "audioCall", callInfoBean.getForeignNum());
			
		} else if (callInfoBean.getState() == State.OUTBOUND) {// 本机处于呼出状态
			callInfoBean.setState(State.OUTBOUND_HANG_UP);
			sipSession.fireCallState(State.OUTBOUND_HANG_UP, "audioCall", callInfoBean.getForeignNum());
			
		} else if (callInfoBean.getState() == State.IN_INCOMING_CALL) {// 被叫通话中挂机
			callInfoBean.setState(State.INCOMING_HANG_UP);
			// A busy shared channel is re-enabled, and a held aux stream is stopped so no held
			// media outlives this call.
			if (callInfoBean.getSharedChannel().isBusy()) {
				callInfoBean.getSharedChannel().setEnabled(true);// 取消保持状态
			}
			if (sipSession.getAuxMedia().isBusy()
					&& sipSession.getAuxMedia().isHeld()) {
				sipSession.getAuxMedia().setStopped(true);
				sipSession.getAuxMedia().stop();
			}
			sipSession.fireCallState(State.INCOMING_HANG_UP, "audioCall", callInfoBean.getForeignNum());
			
		} else if (callInfoBean.getState() == State.IN_OUTBOUND_CALL) {// 主叫通话中挂机
			callInfoBean.setState(State.OUTBOUND_HANG_UP);
			if (callInfoBean.getSharedChannel().isBusy()) {
				callInfoBean.getSharedChannel().setEnabled(true);// 取消保持状态
			}
			if (sipSession.getAuxMedia().isBusy()
					&& sipSession.getAuxMedia().isHeld()) {
				sipSession.getAuxMedia().setStopped(true);
				sipSession.getAuxMedia().stop();
			}
			sipSession.fireCallState(State.OUTBOUND_HANG_UP, "audioCall", callInfoBean
					.getForeignNum());
			
		} else if (callInfoBean.getState() == State.IN_GROUP_CALL
				|| callInfoBean.getState() == State.OUT_GROUP_CALL) {// 本机处于组呼状态，清除组呼信息标志
			he.setGroupHangup(true);
			// Leaving a group resets the outgoing preferred group to the default.
			sipManager.setOutPreferGroup(sipManager.getDefaultGroup());
			
			DordetiaLog.d(tag, "callInfoBean1.size():" + SipUtil.getCallInfoBeanListByChannel(sipSession.getCallInfoList(), "audioCall").size());
			DordetiaLog.d(tag, "callInfoBean.getForeignNum():" + callInfoBean.getForeignNum());

			// 紧急组(99999)挂机后，恢复平台最原始的默认组
	        if("99999".equals(callInfoBean.getForeignNum())){
	        	// Restores only when the new default differs from the unchanged one, and rejoins
	        	// only if that value is not empty; the JoinGroupOk event is flagged as an
	        	// automatic change.
	        	if(!sipManager.getNewDefaultGroup().equals(sipManager.getUnchangedDefaultGroup())){
	        		sipManager.setNewDefaultGroup(sipManager.getUnchangedDefaultGroup());
		        	if(!"".equals(sipManager.getNewDefaultGroup())){
		        		sipManager.joinGroupCall(true);
		    			JoinGroupOkEvent jgOk = new JoinGroupOkEvent(sipManager.getUnchangedDefaultGroup());
		    			jgOk.setAutoChangeGroup(true);
		    			ActionManager.getInstance().fireJoinGroupOkChain(jgOk);
		    		}
	        	}
	        }
			
			// Exceptions from hangup are printed and swallowed, so the bean is still removed
			// below.
			try {
				sipSession.hangup(he, false);
			} catch (Exception e) {
				e.printStackTrace();
			}			
			
		} else if (callInfoBean.getState() == State.IN_PLAYER_VIDEO
				|| callInfoBean.getState() == State.OUT_PLAYER_VIDEO) {
			// 此处是被动挂机，成功状态下，由对方挂机
			CallStateEvent stateEvent;
			// Each video direction both dispatches a CallStateEvent through SipMessageDispatcher
			// and fires the call state on the session.
			if (callInfoBean.getState() == State.IN_PLAYER_VIDEO) {
				stateEvent = new CallStateEvent(State.INCOMING_VIDEO_HANG_UP,
						"videoCall", callInfoBean.getForeignNum());
				SipMessageDispatcher.getInstance().handleEvent(stateEvent);
				callInfoBean.setState(State.INCOMING_VIDEO_HANG_UP);
				sipSession.fireCallState(State.INCOMING_VIDEO_HANG_UP, "videoCall", callInfoBean.getForeignNum());
			} else {
				stateEvent = new CallStateEvent(State.OUTBOUND_VIDEO_HANG_UP,
						"videoCall", callInfoBean.getForeignNum());
				SipMessageDispatcher.getInstance().handleEvent(stateEvent);
				callInfoBean.setState(State.OUTBOUND_VIDEO_HANG_UP);
				sipSession.fireCallState(State.OUTBOUND_VIDEO_HANG_UP, "videoCall", callInfoBean.getForeignNum());
			}
			if (callInfoBean.getSharedChannel().isBusy()) {
				callInfoBean.getSharedChannel().setEnabled(true);// 取消保持状态
				if (sipSession.getAuxMedia().isBusy()) {
					sipSession.getAuxMedia().setStopped(true);
					sipSession.getAuxMedia().stop();
					// Audio is rerouted, with Bluetooth retry, only when no headset is plugged in.
					if (!JsoaGlobalVar.isHeadset) {// 未插耳机时重新设置音频路由
						AudioRouteManager.routeAudioWithBluetoothRetry(
								sipSession.getContext(),
								sipSession.getSipHandler(),
								sipSession.getAuxMedia());
					}
				}
			}
		}
		// Removal happens for every state, including states no branch above matched.
		sipSession.getCallInfoList().remove(callInfoBean);
		switch (state) {
		
		case INCOMING:
			break;
		case OUTBOUND:
			break;
		case IN_INCOMING_CALL:
			break;
		case IN_OUTBOUND_CALL:
			break;
		}
		return true;
	}

	@Override
	public synchronized boolean handleResponse(ResponseEvent event) {
		final Response response = event.getResponse();
		DordetiaLog.d(tag, "processResponse " + response);
		// 将本地通话记录清除
		String callId = ((CallIdHeader) response.getHeader("Call-ID")).getCallId();
		sipSession.getExtraHeaders().remove(callId);
		
		CallInfoBean callInfoBean = SipUtil.getCallInfoBeanByKey(sipSession.getCallInfoList(), SipUtil.getKey(response));
		
		if (callInfoBean == null) {
			return false;
		}
		DordetiaLog.d(tag, "" + callInfoBean.getState());
		// GROUP_HANG_UP tells the global listener the group was left; the bean itself stays in the
		// list here.
		if (callInfoBean.getState() == State.GROUP_HANG_UP) {
			CmaSipPhoneHelper.getInstance().getGlobalListener()
					.haveExitGroup();
		}
		// Group call states also reset the preferred outgoing group, as the BYE request path does.
		if(callInfoBean.getState() == State.OUT_GROUP_CALL || callInfoBean.getState() == State.IN_GROUP_CALL){
			sipManager.setOutPreferGroup(sipManager.getDefaultGroup());
		}
		
		return true;
	}
	
	@Override
	public synchronized String getHandlerName() {
		return "BYE";
	}

}
