package com.dordetia.jsoa.sip.processor;

import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.MethodProcessor;
import com.dordetia.jsoa.sip.core.SipManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.utils.logUtils.DordetiaLog;

import custom.javax.sip.RequestEvent;
import custom.javax.sip.message.Request;
import custom.javax.sip.message.Response;

/**
 * Handles an incoming CANCEL by answering it, then moving the matching call, if not yet answered,
 * to its hang-up state.
 */
public class CancelProcessor extends MethodProcessor {

	public CancelProcessor(final SipManager sipSession, final SipSessionService2 listener) {
		super(sipSession, listener);
	}

	@Override
	public synchronized boolean handleRequest(final RequestEvent requestEvent) {
		DordetiaLog.i("SipSession", "-----------------> processing cancel");
		final Request request = requestEvent.getRequest();
		final String key = SipUtil.getKey(request);
		final CallInfoBean callInfoBean = SipUtil.getCallInfoBeanByKey(this.listener.getCallInfoList(), key);
		// An unknown key returns false and sends no response.
		if (null == callInfoBean) {
			return false;
		}

		final State callState = callInfoBean.getCallState();

		// Calls in these states are answered already: a late CANCEL gets 481 and leaves the call as
		// it is.
		if (callState == State.IN_INCOMING_CALL || callState == State.IN_OUTBOUND_CALL || callState == State.IN_PLAYER_VIDEO || callState == State.OUT_PLAYER_VIDEO) {
			SipUtil.sendResponse(requestEvent, Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST);
			return true;
		} else {
			SipUtil.sendResponse(requestEvent, Response.OK);
		}

		if (callState == State.INCOMING) {
			callInfoBean.setCallState(State.INCOMING_HANG_UP);
			this.listener.fireCallState(State.INCOMING_HANG_UP, "audioCall", callInfoBean.getRemoteNumber());
		} else if (callState == State.OUTBOUND) {
			callInfoBean.setCallState(State.OUTBOUND_HANG_UP);
			this.listener.fireCallState(State.OUTBOUND_HANG_UP, "audioCall", callInfoBean.getRemoteNumber());
		} else if (callState == State.IN_WAIT_PLAYER_VIDEO) {
			callInfoBean.setCallState(State.INCOMING_VIDEO_HANG_UP);
			this.listener.fireCallState(State.INCOMING_VIDEO_HANG_UP, "videoCall", callInfoBean.getRemoteNumber());
			System.out.println("SipSessionServiceCompanySipSessionServiceCompany");
		} else if (callState == State.OUT_WAIT_PLAYER_VIDEO) {
			callInfoBean.setCallState(State.OUTBOUND_VIDEO_HANG_UP);
			this.listener.fireCallState(State.OUTBOUND_VIDEO_HANG_UP, "videoCall", callInfoBean.getRemoteNumber());
		} else {
			callInfoBean.setCallState(State.GROUP_HANG_UP);
			callInfoBean.setGroupState(State.IDLE);
			this.listener.fireGroupStateChange(State.IDLE);
		}

		// The bean is removed on every path that hangs up, so a later request with the same key finds
		// no call.
		this.listener.getCallInfoList().remove(callInfoBean);
		return true;

	}

	@Override
	public synchronized String getHandlerName() {
		return "CANCEL";
	}

}
