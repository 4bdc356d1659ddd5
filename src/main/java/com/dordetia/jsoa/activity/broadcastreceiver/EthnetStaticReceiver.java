package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the broadcast on to EthnetStaticHandler.
 */
public class EthnetStaticReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new EthnetStaticHandler(context).onEthernetStaticReceived(context, intent);
    }
}
