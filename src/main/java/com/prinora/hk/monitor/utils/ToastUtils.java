/*
 * Shows short or long toasts on the activity AppManager reports as current, logging each message
 * first; the int overloads resolve a string resource through that same activity before delegating
 * to showToast.
 */
package com.prinora.hk.monitor.utils;

import android.app.Activity;
import android.widget.Toast;

import com.prinora.hk.monitor.app.AppManager;

public class ToastUtils {

    /**
     * The context is fetched on each call, so a toast attaches to whichever activity is current at
     * that moment.
     */
    private static void showToast(String message, int duration) {
        LogUtils.d(message);
        Toast.makeText(AppManager.getAppManager().currentActivity(), message, duration).show();
    }


    public static void toastShort(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    public static void toastShort(int res) {
        Activity activity = AppManager.getAppManager().currentActivity();
        showToast(activity.getString(res), Toast.LENGTH_SHORT);
    }


    public static void toastLong(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    public static void toastLong(int res) {
        Activity activity = AppManager.getAppManager().currentActivity();
        showToast(activity.getString(res), Toast.LENGTH_LONG);
    }

}
