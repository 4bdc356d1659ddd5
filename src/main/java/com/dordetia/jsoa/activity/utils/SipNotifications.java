package com.dordetia.jsoa.activity.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.dordetia.sip.lib.CmaSipPhoneHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds the app's notifications and cancels the ones it posted.
 */
public class SipNotifications {

    static final String CHANNEL_ID = "sip";
    /** Ids of call notifications; other posted ids are kept for cancelAll. */
    private static final int[] CALL_IDS = {1, 2, 3};
    private static final SipNotifications instance = new SipNotifications();
    private static final Set<Integer> posted = new HashSet<>();

    public static SipNotifications getInstance() {
        return instance;
    }

    private static NotificationManager manager(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "SIP", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return nm;
    }

    public static Notification createNotification(Context context, String ticker, String title, String text,
                                                  int iconResId, int number, long when, PendingIntent intent) {
        manager(context);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setTicker(ticker).setContentTitle(title).setContentText(text).setSmallIcon(iconResId)
                .setWhen(when).setContentIntent(intent);
        if (number > 0) {
            builder.setNumber(number);
        }
        return builder.build();
    }

    public static void showNotificationDiskFullIntent(int iconResId, int textResId, Context context, int notificationId) {
        String text = context.getString(textResId);
        Notification n = createNotification(context, text, text, text, iconResId, 0, System.currentTimeMillis(), null);
        manager(context).notify(notificationId, n);
        posted.add(notificationId);
    }

    public void cancelCalls() {
        Context context = CmaSipPhoneHelper.getInstance().getContext();
        for (int id : CALL_IDS) {
            manager(context).cancel(id);
        }
    }

    public void cancelAll() {
        Context context = CmaSipPhoneHelper.getInstance().getContext();
        cancelCalls();
        for (int id : posted) {
            manager(context).cancel(id);
        }
        posted.clear();
    }
}
