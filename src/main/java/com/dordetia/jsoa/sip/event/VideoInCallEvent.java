/*
 * Immutable event for an incoming video call: the caller URI and its SessionDescription are fixed
 * by the constructor and only read afterwards.
 */
package com.dordetia.jsoa.sip.event;

import com.dordetia.jsoa.sip.media.SessionDescription;

import custom.javax.sip.address.URI;

public class VideoInCallEvent {
    private final URI caller;
    private final SessionDescription sdp;

    public VideoInCallEvent(URI caller, SessionDescription sdp) {
        this.caller = caller;
        this.sdp = sdp;
    }

    public URI getCaller() {
        return caller;
    }

    public SessionDescription getSdp() {
        return sdp;
    }
}
