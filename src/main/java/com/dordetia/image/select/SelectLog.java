package com.dordetia.image.select;

import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * Log lines of the media picker, written through DordetiaLog under one tag.
 */
public class SelectLog {
    private static final String TAG = "MediaSelect";

    public static void info(String message) {
        DordetiaLog.i(TAG, message);
    }

    public static void warn(String message) {
        DordetiaLog.w(TAG, message);
    }
}
