/*
 * Static fields hold shared SIP call state that any code may read or overwrite; none is
 * initialized here, so each starts null.
 */
package com.dordetia.customization.common.sipstate;

import com.dordetia.sip.lib.SipPhone;

import java.util.ArrayList;

/**
 * SIP电话相关的全局状态
 */
public class SipGlobals {
    public static SipPhone sipPhone;
    public static ArrayList<String[]> callEntries;
    public static String currentNumber;
    public static String currentName;
    public static String currentStatus;
}
