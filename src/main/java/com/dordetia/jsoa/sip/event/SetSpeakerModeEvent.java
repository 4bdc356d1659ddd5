package com.dordetia.jsoa.sip.event;

public class SetSpeakerModeEvent {
    private final boolean mode;

    public SetSpeakerModeEvent(boolean mode) {
        this.mode = mode;
    }

    public boolean getMode() {
        return mode;
    }
}
