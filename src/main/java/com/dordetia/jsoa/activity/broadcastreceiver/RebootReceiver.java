/*
 * Reboots the device through a root shell whenever any broadcast arrives; on a device that is not
 * rooted it only logs. The trailing exit closes the shell after the command.
 */
package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordetia.utils.RootUtils;
import com.dordetia.utils.logUtils.DordetiaLog;

public class RebootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DordetiaLog.d("RebootReceiver", " reboot android ");
		if (RootUtils.isDeviceRooted()) {
			RootUtils.runRootCommand("reboot" + "\n" + "exit" + "\n");
		}
	}

}
