package com.dordetia.bluetooth;

public class ScoStateChangedAction {

    public static String getAction() {
        return "android.media.SCO_AUDIO_STATE_CHANGED";
    }

}
