package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * Media button of a headset: the hook key is a PTT key, down and up sent on as the PTT broadcasts.
 */
public class MediaButtonBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_HEADSETHOOK) {
            return;
        }
        DordetiaLog.d("MediaButtonBroadcastReceiver", "hook key " + event.getAction());
        context.sendBroadcast(new Intent(event.getAction() == KeyEvent.ACTION_DOWN
                ? "com.zdzt.PTTKEY_DOWN" : "com.zdzt.PTTKEY_UP"));
    }
}
