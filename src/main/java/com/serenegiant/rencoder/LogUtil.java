package com.serenegiant.rencoder;

import com.dordetia.utils.logUtils.DordetiaLog;

public class LogUtil {

    // Info logging is disabled.
    public static void logInfo(String tag, String message) {
    }

    /**
     * Unlike logInfo, this always forwards, passing the throwable through to DordetiaLog.
     */
    public static void logError(String tag, String message, Throwable e) {
        DordetiaLog.e(tag, message, e);
    }
}
