/*
 * Loads the UtilsDordetiaNative library only if RtpStream declares a field named mNative.
 * nativeLoaded records whether both steps succeeded.
 */
package com.dordetia.utils;

import android.net.rtp.RtpStream;

public class RtpStreamSetDscpNative {
    static boolean nativeLoaded = false;
    static {
        try {
            RtpStream.class.getDeclaredField("mNative");
            System.loadLibrary("UtilsDordetiaNative");
            nativeLoaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            nativeLoaded = false;
            e.printStackTrace();
        }
    }
    /**
     * Calling this while nativeLoaded is false throws UnsatisfiedLinkError.
     */
    public static native void setDscp(Object rtpStream, int dscp);

}
