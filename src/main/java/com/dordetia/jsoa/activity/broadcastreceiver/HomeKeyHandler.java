/*
 * Sets the shared flag JsoaGlobalVar.ifHomeKey to true when the system closes its dialogs for one
 * of four reasons, or when the screen turns off. The four reasons are home key, recent apps, lock
 * and assist. This code only ever sets the flag and never clears it.
 */
package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 按下Home键事件广播处理类
 * 
 *
 */
public class HomeKeyHandler {

	public void onSystemBroadcast(Context context, Intent intent) {
		String action = intent.getAction();

		if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

			// TextUtils.equals handles null, so a missing reason matches none of the four values
			// and the broadcast is ignored without error.
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)) {
				DordetiaLog.d("HomeKeyEventReceiverCompany", "click homekey");
				JsoaGlobalVar.ifHomeKey = true;
				return;
			}

			if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_RECENT_APPS)) {
				// 长按Home键 或者 activity切换键
				JsoaGlobalVar.ifHomeKey = true;
				return;
			}

			if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_LOCK)) {
				// 锁屏
				JsoaGlobalVar.ifHomeKey = true;
				return;
			}

			if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_ASSIST)) {
				JsoaGlobalVar.ifHomeKey = true;
				// 长按Home键
				return;
			}
		} else if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
			// 锁屏
			JsoaGlobalVar.ifHomeKey = true;
			return;
		}
	}

	/**
	 * The extra key and the four reason values that onSystemBroadcast compares against the
	 * close-system-dialogs broadcast.
	 */
	static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	static final String SYSTEM_DIALOG_REASON_LOCK = "lock";
	static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
}
