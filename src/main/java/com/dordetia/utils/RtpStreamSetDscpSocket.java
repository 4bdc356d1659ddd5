/*
 * Loads the UtilsDordetiaSocket library only if RtpStream declares a field named mSocket.
 * socketLoaded records whether both steps succeeded.
 */
package com.dordetia.utils;

import android.net.rtp.RtpStream;

public class RtpStreamSetDscpSocket {

    static boolean socketLoaded = false;
    static {
        try {
            RtpStream.class.getDeclaredField("mSocket");
            System.loadLibrary("UtilsDordetiaSocket");
            socketLoaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            socketLoaded = false;
            e.printStackTrace();
        }
    }
    /**
     * Calling this while socketLoaded is false throws UnsatisfiedLinkError.
     */
    public static native void setDscp(Object rtpStream,int dscp);

}
