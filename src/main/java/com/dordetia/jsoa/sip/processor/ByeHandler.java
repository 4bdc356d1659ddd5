package com.dordetia.jsoa.sip.processor;

import com.dordetia.jsoa.sip.core.MethodProcessor;
import com.dordetia.jsoa.sip.core.SipManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;

import custom.javax.sip.message.Request;

/**
 * BYE of one-to-one calls. Registered first for BYE; it takes nothing yet, so every request
 * goes on to ByeProcessor.
 */
public class ByeHandler extends MethodProcessor {

    public ByeHandler(SipManager sipManager, SipSessionService2 sipSessionService2) {
        super(sipManager, sipSessionService2);
    }

    @Override
    public String getHandlerName() {
        return Request.BYE;
    }
}
