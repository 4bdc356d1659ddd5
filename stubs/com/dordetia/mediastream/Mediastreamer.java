// Stand-in for the native mediastreamer library (com.dordetia.mediastream.Mediastreamer, JNI): no media engine here.
package com.dordetia.mediastream;

public class Mediastreamer {
    private static int flags = -1;

    public static void mediastreamerInit(int initFlags) {
        flags = initFlags;
    }

    public static void mediastreamerUninit() {
        flags = -1;
    }
}
