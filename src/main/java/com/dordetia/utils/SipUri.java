package com.dordetia.utils;

/**
 * SIP URI helpers.
 */
public class SipUri {

    /** The user part of "sip:user@host", "<sip:user@host>" or "user@host"; "" when there is none. */
    public static String getSipNumBySipUri(String sipUri) {
        if (sipUri == null) {
            return "";
        }
        String s = sipUri.trim();
        int lt = s.indexOf('<');
        if (lt >= 0) {
            s = s.substring(lt + 1);
        }
        if (s.startsWith("sip:")) {
            s = s.substring(4);
        }
        int at = s.indexOf('@');
        if (at < 0) {
            return "";
        }
        s = s.substring(0, at);
        int colon = s.indexOf(':');
        return colon >= 0 ? s.substring(0, colon) : s;
    }
}
