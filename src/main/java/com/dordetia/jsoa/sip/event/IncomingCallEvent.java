/*
 * Event for an incoming call: the caller URI is fixed at construction, while the audio-listen flag
 * starts false and can be set afterwards.
 */
package com.dordetia.jsoa.sip.event;

import custom.javax.sip.address.URI;

public class IncomingCallEvent {
    private final URI caller;
    private boolean isAudioListen;

    public IncomingCallEvent(URI caller) {
        this.caller = caller;
    }

    public URI getCaller() {
        return caller;
    }


    public void setAudioListen(boolean isAudioListen) {
        this.isAudioListen = isAudioListen;
    }

    public boolean isAudioListen() {

        return isAudioListen;
    }
}
