package com.dordetia.jsoa.sip.core;

/**
 * What the SIP stack side reports to its owner.
 */
public interface SipEventListener {
    void onStateChanged(State state);
}
