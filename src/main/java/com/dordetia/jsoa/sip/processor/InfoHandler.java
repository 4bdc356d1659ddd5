package com.dordetia.jsoa.sip.processor;

import com.dordetia.jsoa.sip.core.MethodProcessor;
import com.dordetia.jsoa.sip.core.SipManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;

import custom.javax.sip.message.Request;

/**
 * INFO outside group calls. Registered first for INFO; it takes nothing yet, so every message
 * goes on to InfoProcessor.
 */
public class InfoHandler extends MethodProcessor {

    public InfoHandler(SipManager sipManager, SipSessionService2 sipSessionService2) {
        super(sipManager, sipSessionService2);
    }

    @Override
    public String getHandlerName() {
        return Request.INFO;
    }
}
