// Stand-in for the Hikvision HatomPlayer SDK (hatomplayer-core, not served by any registry): plain, no network, no decoding.
package com.hikvision.hatomplayer;

import android.app.Application;

public class HatomPlayerSDK {
    private static Application application;

    public static void init(Application app, String appKey, boolean printLog) {
        application = app;
    }

    public static void finishLib() {
        application = null;
    }
}
