package com.dordetia.jsoa.sip.processor;

import com.dordetia.jsoa.sip.core.MethodProcessor;
import com.dordetia.jsoa.sip.core.SipManager;
import com.dordetia.jsoa.sip.core.SipSessionService2;

import custom.javax.sip.message.Request;

/**
 * Responses to one-to-one INVITEs. Registered first for INVITE; it takes nothing yet, so every
 * response goes on to InviteProcessor.
 */
public class InviteResponseHandler extends MethodProcessor {

    public InviteResponseHandler(SipManager sipManager, SipSessionService2 sipSessionService2) {
        super(sipManager, sipSessionService2);
    }

    @Override
    public String getHandlerName() {
        return Request.INVITE;
    }
}
