package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the broadcast on to HeadsetPlugHandler.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new HeadsetPlugHandler(context).onHeadsetStateChanged(context, intent);
    }
}
