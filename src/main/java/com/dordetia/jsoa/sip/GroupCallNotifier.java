/*
 * Turns group-call (PTT) events from the SIP phone library into one persistent status notification
 * and, when talk right is granted, a tone or vibration. Each handler builds a text from string
 * resources and passes it to showNotification. showNotification always posts under the same fixed
 * ID, so each event replaces the previous text instead of stacking. The notification cannot be
 * swiped away and stays until cancelNotification removes that same ID. Where a tap leads depends
 * on the shared JsoaGlobalVar.currentGroup value at the moment of posting.
 */
package com.dordetia.jsoa.sip;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.R;
import com.dordetia.jsoa.activity.login.GridViewActivity;
import com.dordetia.jsoa.activity.utils.AlertDialogActivity;
import com.dordetia.jsoa.activity.utils.SipNotifications;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.media.SoundPlayManager;
import com.dordetia.sip.implement.CmaSipPhoneManager;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.utils.StringUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

public class GroupCallNotifier implements GlobalSipPhoneListener.GroupCallListener {

    @Override
    public void haveExitGroup() {
    }

    @Override
    public void onHaveUpGroup(String groupId, boolean newGroup) {
    }

    @Override
    public void onOutPreferGroup(String groupId, String foreignNum) {
        DordetiaLog.v("UI_group_notification", "sipPhone onOutPreferGroup");
    }

    @Override
    public void onJoinGroupOK(String groupId, String newGroup) {
        DordetiaLog.v("UI_group_notification", "sipPhone onJoinGroupOK");
        // The group ID itself is shown as the notification text.
        showNotification(groupId);
    }

    @Override
    public void onGroupFree() {
        DordetiaLog.v("UI_group_notification", "sipPhone onGroupFree");
        showNotification(CmaSipPhoneManager.getInstance().getContext().getString(R.string.msg_call_stat_free_ims));
    }

    @Override
    public void onGroupIdle() {
        DordetiaLog.v("UI_group_notification", "sipPhone onGroupIdle");
        showNotification(CmaSipPhoneManager.getInstance().getContext().getString(R.string.dordetia_group_dial));
    }

    @Override
    public void onGroupListen(String speaker) {
        DordetiaLog.v("UI_group_notification", "sipPhone onGroupListen");
        // The text is the listening label, two spaces, the number label, then the speaker name
        // that SipUtil.matchSipName extracts from the raw speaker string.
        showNotification(CmaSipPhoneManager.getInstance().getContext().getString(R.string.msg_call_stat_listening_ims)
                + "  "
                + CmaSipPhoneManager.getInstance().getContext()
                .getString(R.string.msg_incall_number_ims) + SipUtil.matchSipName(speaker));
    }

    @Override
    public void onGroupTalk() {
        DordetiaLog.v("UI_group_notification", "sipPhone onGroupTalk");
        // With the tone setting on (the default when the key is absent) a tip tone plays;
        // otherwise the phone vibrates instead, never both.
        if (CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("ptt_talk_right_tone", true)) {
            SoundPlayManager.getInstance(CmaSipPhoneManager.getInstance().getContext()).startTiptone();
        } else {
            Vibrator vibrator = (Vibrator) CmaSipPhoneManager.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // The vibration length in milliseconds is stored as a string preference and defaults
            // to 300; a non-numeric value makes Integer.parseInt throw, and the notification below
            // is then not posted.
            vibrator.vibrate(Integer.parseInt(CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("ptt_talk_right_time", "300")));
        }
        showNotification(CmaSipPhoneManager.getInstance().getContext().getString(R.string.msg_call_stat_talking_ims));
    }


    @Override
    public void onGroupTalkApplying() {
        DordetiaLog.v("UI_group_notification", "sipPhone onGroupTalkApplying");
        showNotification(CmaSipPhoneManager.getInstance().getContext().getString(R.string.talk_applying));

    }

    /**
     * 显示通知消息
     *
     * @param msg
     */
    public static void showNotification(String msg) {
        Intent intent;
        NotificationManager manager = (NotificationManager) CmaSipPhoneHelper.getInstance().getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A null or empty current group sends taps to the alert dialog; any group set opens the
        // grid screen in a new task with type PTT. For example, currentGroup "" leads to
        // AlertDialogActivity.
        if (JsoaGlobalVar.currentGroup == null || "".equals(JsoaGlobalVar.currentGroup)) {
            intent = new Intent(CmaSipPhoneHelper.getInstance().getContext(), AlertDialogActivity.class);
        } else {
            intent = new Intent(CmaSipPhoneHelper.getInstance().getContext(), GridViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", "PTT");
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call
        // overwrites the target intent of the previous one.
        PendingIntent pendingIntent = PendingIntent.getActivity(CmaSipPhoneHelper.getInstance().getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = SipNotifications.createNotification(CmaSipPhoneHelper.getInstance().getContext().getApplicationContext(), StringUtil.delHead(msg),
                CmaSipPhoneHelper.getInstance().getContext().getString(
                        R.string.notificationTitle_ims),
                StringUtil.delHead(msg), R.drawable.my_dordetia_ims_group, 0,
                System.currentTimeMillis(), pendingIntent);
        notification.flags |= Notification.FLAG_ONGOING_EVENT; // Not
        // clearable
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Posting with the fixed NOTIFY_PTT_ID replaces any earlier PTT notification.
        manager.notify(JsoaConst.NOTIFY_PTT_ID, notification);

    }

    /**
     * 取消显示通知消息
     *
     * @param context
     */
    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only the notification that showNotification posted under NOTIFY_PTT_ID.
        manager.cancel(JsoaConst.NOTIFY_PTT_ID);
    }

}
