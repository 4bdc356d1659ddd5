package com.dordetia.jsoa.sip.event;

public class SetMicrophoneMuteEvent {
    private final boolean mute;

    public SetMicrophoneMuteEvent(boolean mute) {
        this.mute = mute;
    }

    public boolean getMute() {
        return mute;
    }
}
