package com.dordetia.bluetooth;

import android.os.Build;

public class Version2 {

    public static boolean isAtLeast(int api) {
        return Build.VERSION.SDK_INT >= api;
    }

    public static boolean isApiAtLeast(int api) {
        return isAtLeast(api);
    }
}
