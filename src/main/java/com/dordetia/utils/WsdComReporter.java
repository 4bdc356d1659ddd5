package com.dordetia.utils;

import android.content.Context;

import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * Device reporter started by its constructor. Placeholder of the SIP branch (the device work brings
 * the real one): it only logs its start.
 */
public class WsdComReporter {

    public WsdComReporter(Context context) {
        DordetiaLog.d("WsdComReporter", "start");
    }
}
