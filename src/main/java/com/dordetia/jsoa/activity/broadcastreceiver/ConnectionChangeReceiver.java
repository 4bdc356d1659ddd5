/*
 * Receives connectivity broadcasts and passes each one to a NetworkChangeHandler, which it creates
 * on the first broadcast and then reuses, so the handler's state carries over between broadcasts.
 */
package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 网络状态改变广播接收类
 * 
 *
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	private Context context;
	public NetworkChangeHandler networkHandler = null;

	public ConnectionChangeReceiver(Context context) {
		this.context = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The handler is built once from the context given to the constructor, but each call
		// passes it the broadcast's own context.
		if (networkHandler == null) {
			networkHandler = new NetworkChangeHandler(this.context);
		}
		networkHandler.onConnectivityChanged(context, intent);
		DordetiaLog.v("ConnectionChangeReceiver", "onReceive() >>>>");
	}

}
