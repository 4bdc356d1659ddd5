package com.dordetia.jsoa.sip.processor;

import android.os.Message;

import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.MethodProcessor;
import com.dordetia.jsoa.sip.core.SipManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.CallStateEvent;
import com.dordetia.jsoa.sip.event.IncomingCallEvent;
import com.dordetia.jsoa.sip.event.VideoInCallEvent;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.SipMessageDispatcher;
import com.dordetia.utils.logUtils.DordetiaLog;

import custom.javax.sip.RequestEvent;
import custom.javax.sip.ResponseEvent;
import custom.javax.sip.ServerTransaction;
import custom.javax.sip.address.SipURI;
import custom.javax.sip.address.URI;
import custom.javax.sip.header.FromHeader;
import custom.javax.sip.header.ToHeader;
import custom.javax.sip.message.Request;
import custom.javax.sip.message.Response;

/**
 * One-to-one calls. Registered first for INVITE: an INVITE without a Ptt-Extension is a call to
 * this terminal (ringing, then IncomingCallEvent, or VideoInCallEvent when it offers video); the responses to
 * the calls this terminal makes (channel "CALL", and "VIDEO_CALL" whose answer establishCall hands to
 * the video side) ring, connect or end the call. Everything else
 * goes on to InviteProcessor.
 */
public class InviteResponseHandler extends MethodProcessor {

    public InviteResponseHandler(SipManager sipManager, SipSessionService2 sipSessionService2) {
        super(sipManager, sipSessionService2);
    }

    @Override
    public synchronized boolean handleRequest(RequestEvent event) {
        Request request = event.getRequest();
        String callId = SipUtil.getKey(request);
        byte[] sdp = request.getRawContent();
        boolean video = sdp != null && new String(sdp).contains("m=video");
        if (request.getHeader("Ptt-Extension") != null || SipUtil.getCallInfoBeanByKey(listener.getCallInfoList(), callId) != null) {
            return false;
        }
        URI fromUri = ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI();
        URI toUri = ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI();
        String caller = ((SipURI) fromUri).getUser();
        if (sipManager.getCallPriority() != 0) {
            SipUtil.sendInviteBusyHere(event);
            return true;
        }
        String channel = video ? SipUtil.VIDEO_CALL : SipUtil.AUDIO_CALL;
        CallInfoBean callInfoBean = new CallInfoBean(callId, channel, ((SipURI) toUri).getUser(), caller);
        callInfoBean.setMedia(video ? listener.getGroupMedia() : listener.getCallMedia());
        callInfoBean.setSdp(SipUtil.createSDP(request));
        ServerTransaction serverTransaction = SipUtil.sendRinging(event);
        if (serverTransaction == null) {
            return true;
        }
        callInfoBean.setRequestEvent(event);
        callInfoBean.setServerTransaction(serverTransaction);
        callInfoBean.setDialog(serverTransaction.getDialog());
        callInfoBean.setCallState(video ? State.IN_WAIT_PLAYER_VIDEO : State.INCOMING);
        listener.getExtraHeaders().put(callId, video ? "VIDEO_CALL" : "CALL");
        listener.getCallInfoList().add(callInfoBean);
        listener.fireCallState(callInfoBean.getCallState(), channel, caller);
        listener.sendMessage(Message.obtain(null, 0, video ? new VideoInCallEvent(fromUri, callInfoBean.getRemoteSdp())
                : new IncomingCallEvent(fromUri)));
        return true;
    }

    @Override
    public synchronized boolean handleResponse(ResponseEvent event) {
        Response response = event.getResponse();
        String callId = SipUtil.getKey(response);
        String channel = (String) listener.getExtraHeaders().get(callId);
        if (!"CALL".equals(channel) && !"VIDEO_CALL".equals(channel)) {
            return false;
        }
        CallInfoBean callInfoBean = SipUtil.getCallInfoBeanByKey(listener.getCallInfoList(), callId);
        if (callInfoBean == null) {
            return true;
        }
        callInfoBean.setResponseEvent(event);
        if (event.getDialog() != null) {
            callInfoBean.setDialog(event.getDialog());
        }
        int status = response.getStatusCode();
        DordetiaLog.d("InviteResponseHandler", "call " + callInfoBean.getRemoteNumber() + " response " + status);
        if (status == Response.RINGING || status == Response.SESSION_PROGRESS) {
            CmaSipPhoneHelper.getInstance().getGlobalListener().onOutgoingRinging();
        } else if (status == Response.UNAUTHORIZED || status == Response.PROXY_AUTHENTICATION_REQUIRED) {
            retryWithAuthorization(sipManager, event);
        } else if (status >= 200 && status < 300) {
            SipUtil.sendAck(event);
            callInfoBean.setSdp(SipUtil.createSDP(response));
            SipUtil.establishCall(sipManager, event, true);
        } else if (status >= 300 && (callInfoBean.getCallState() == State.OUTBOUND || callInfoBean.getCallState() == State.OUT_WAIT_PLAYER_VIDEO)) {
            // refused (busy, unknown number, ...): the call ends unanswered with the server's status
            boolean video = callInfoBean.getCallState() == State.OUT_WAIT_PLAYER_VIDEO;
            State hangUp = video ? State.OUTBOUND_VIDEO_HANG_UP : State.OUTBOUND_HANG_UP;
            callInfoBean.setCallState(hangUp);
            listener.getCallInfoList().remove(callInfoBean);
            listener.getExtraHeaders().remove(callId);
            CallStateEvent ended = new CallStateEvent(hangUp, video ? SipUtil.VIDEO_CALL : SipUtil.AUDIO_CALL, callInfoBean.getRemoteNumber());
            ended.setStatusCode(status);
            if (video) {
                // the video hub closes, as on the peer's BYE (ByeProcessor)
                SipMessageDispatcher.getInstance().handleEvent(ended);
            }
            listener.fireCallStateEvent(ended);
        }
        return true;
    }

    @Override
    public String getHandlerName() {
        return Request.INVITE;
    }
}
