// Stand-in for the iFlytek MSC speech SDK (a native speech engine; no registry serves it): speech recognition. There is no recogniser here: listening
// starts and stops, and no result arrives.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final Map<String, String> parameters = new HashMap<>();
    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (initListener != null) {
            initListener.onInit(0);
        }
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listener.onBeginOfSpeech();
        return 0;
    }

    public void stopListening() {
        if (listener != null) {
            listener.onEndOfSpeech();
            listener = null;
        }
    }

    public void cancel() {
        listener = null;
    }

    public boolean isListening() {
        return listener != null;
    }

    public boolean destroy() {
        return true;
    }
}
