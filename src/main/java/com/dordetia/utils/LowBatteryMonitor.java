/*
 * Starts a background thread at construction. The thread reads /dev/gpio9_value every 10 seconds
 * and, each time the content is "0", speaks the tts_low_ele string through Flytek.speak. After two
 * spoken warnings the loop ends and the thread exits, so this object gives no further warnings.
 */
package com.dordetia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordetia.jsoa.R;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 低电量提示
 */

public class LowBatteryMonitor {

	private Context context;
	private SharedPreferences preferences;
	/**
	 * Counts the warnings spoken so far; only the watcher thread reads and writes it.
	 */
	private int warningCount = 0;

	public LowBatteryMonitor(Context context) {
		super();
		this.context = context;
		this.preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		//start检测电量
		DordetiaLog.d(LowBatteryMonitor.class.toString(), "start Ele thread");
		BatteryWatcher batteryWatcher = new BatteryWatcher();
		Thread thread = new Thread(batteryWatcher);
		thread.start();
	}

	/**
	 * Speaks a low battery warning, at most twice, whenever the battery GPIO reads 0.
	 *
	 */
	class BatteryWatcher implements Runnable{

		@Override
		public void run() {

			// An InterruptedException is caught and the loop keeps going, so an interrupt does not
			// end the watcher.
			while(warningCount < 2){
				try {
					String elvCur = FileRwUtils.getFileContent("/dev/gpio9_value");
					if(elvCur.equals("0")){
						Flytek.speak(context.getString(R.string.tts_low_ele));
						warningCount += 1;
					}
					//检测循环
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
