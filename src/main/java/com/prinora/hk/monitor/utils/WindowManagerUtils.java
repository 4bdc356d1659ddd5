package com.prinora.hk.monitor.utils;

import android.content.res.Resources;

/**
 * The status bar's height in px (the system's dimen), which the screens pad their title bars by.
 */
public class WindowManagerUtils {

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
