package com.dordetia.jsoa.sip.processor;

import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.MethodProcessor;
import com.dordetia.jsoa.sip.core.SipManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;

import custom.javax.sip.RequestEvent;
import custom.javax.sip.message.Request;

/**
 * BYE of one-to-one calls. Registered first for BYE: when the peer ends a connected one-to-one
 * audio call, the call's media is stopped (and a group call's media resumed) as a local hang-up
 * does; the request then goes on to ByeProcessor, which answers it and ends the call.
 */
public class ByeHandler extends MethodProcessor {

    public ByeHandler(SipManager sipManager, SipSessionService2 sipSessionService2) {
        super(sipManager, sipSessionService2);
    }

    @Override
    public synchronized boolean handleRequest(RequestEvent event) {
        CallInfoBean callInfoBean = SipUtil.getCallInfoBeanByKey(listener.getCallInfoList(), SipUtil.getKey(event.getRequest()));
        if (callInfoBean != null && (callInfoBean.getCallState() == State.IN_INCOMING_CALL
                || callInfoBean.getCallState() == State.IN_OUTBOUND_CALL) && callInfoBean.getMedia().isCallActive()) {
            callInfoBean.getMedia().stopCall(true);
            if (listener.getGroupMedia().isCallActive()) {
                listener.getGroupMedia().resume();
            }
            listener.getExtraHeaders().remove(callInfoBean.getCallId());
        }
        return false;
    }

    @Override
    public String getHandlerName() {
        return Request.BYE;
    }
}
