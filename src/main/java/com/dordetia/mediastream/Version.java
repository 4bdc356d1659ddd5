package com.dordetia.mediastream;

import android.os.Build;

public class Version {

    public static String display() {
        return Build.DISPLAY == null ? "" : Build.DISPLAY;
    }

    public static String model() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static boolean buildModelContainsVersion(String version) {
        return model().contains(version);
    }

    public static int sdk() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean sdkAboveOrEqual(int value) {
        return sdk() >= value;
    }

    public static boolean sdkStrictlyAbove(int value) {
        return sdk() > value;
    }
}
