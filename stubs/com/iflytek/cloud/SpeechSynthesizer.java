// Stand-in for the iFlytek MSC speech SDK (a native speech engine; no registry serves it): text-to-speech. No voice is produced here: each text is kept
// in spoken() and the listener hears begin and completed, as after a played sentence.
package com.iflytek.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
    private static final List<String> SPOKEN = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> parameters = new HashMap<>();
    private boolean speaking;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInit(0);
        }
        return new SpeechSynthesizer();
    }

    public static List<String> spoken() {
        return new ArrayList<>(SPOKEN);
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        speaking = true;
        SPOKEN.add(text);
        listener.onSpeakBegin();
        speaking = false;
        listener.onCompleted(null);
        return 0;
    }

    public void stopSpeaking() {
        speaking = false;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public boolean destroy() {
        return true;
    }
}
