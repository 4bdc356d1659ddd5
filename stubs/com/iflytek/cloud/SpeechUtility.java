// Stand-in for the iFlytek MSC speech SDK (a native speech engine; no registry serves it): the SDK's global set-up with the app id.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }

    public String getParams() {
        return params;
    }
}
