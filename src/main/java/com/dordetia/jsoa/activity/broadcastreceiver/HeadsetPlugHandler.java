/*
 * Tracks headset plugging from the broadcast's "state" extra. A value of 0 clears
 * JsoaGlobalVar.isHeadset and recomputes audio routing, and a value of 1 sets it and stops
 * routing. Any other value, or a missing extra, changes nothing.
 */
package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.Context;
import android.content.Intent;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.utils.AudioRouteManager;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 耳机插拔事件广播处理类
 * 
 *
 */
public class HeadsetPlugHandler {

	public HeadsetPlugHandler(Context context) {
	}

	public void onHeadsetStateChanged(Context context, Intent intent) {

		DordetiaLog.d("HeadsetPlugReceiverCompany", "onReceiver");
		if (intent.hasExtra("state")) {
			if (intent.getIntExtra("state", 0) == 0) {
				JsoaGlobalVar.isHeadset = false;
				AudioRouteManager.updateAudioRoute();
			} else if (intent.getIntExtra("state", 0) == 1) {
				JsoaGlobalVar.isHeadset = true;
				AudioRouteManager.stopAudioRouting();
			}
		}

	}

}
