/*
 * Clears every notification the SIP layer shows: first the PTT one, then all from
 * SipNotifications.
 */
package com.dordetia.jsoa.sip;

import android.content.Context;

import com.dordetia.jsoa.activity.utils.SipNotifications;

/**
 * 与界面展现相关的工具方法
 *
 */
public class UIutil {

    public static void clearAllNotifications_dueto_unregister(Context context) {
        GroupCallNotifier.cancelNotification(context);
        SipNotifications.getInstance().cancelAll();
    }
}
