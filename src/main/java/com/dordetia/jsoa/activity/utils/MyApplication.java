/*
 * Process-wide setup and shutdown. onCreate initializes the map SDK, SIP phone manager and
 * database. In the normal app process it also installs leak and block monitors, logging, the crash
 * handler and custom config, sets file paths, starts SipSessionService and copies the hold sound.
 * The exit methods stop that service and run AppManager2.exitApp; exitAppWithState also schedules
 * a relaunch.
 */
package com.dordetia.jsoa.activity.utils;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.dordetia.db.DBHelper;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.R;
import com.dordetia.jsoa.activity.login.GridViewActivity;
import com.dordetia.jsoa.activity.orgstructure.OffLineUserHelper;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.sip.implement.CmaSipPhoneManager;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.CmaCustomConfigManager;
import com.dordetia.utils.CrashHandler;
import com.dordetia.utils.Flytek;
import com.dordetia.utils.Utility;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.github.moduth.blockcanary.BlockCanary;
import com.squareup.leakcanary.LeakCanary;


public class MyApplication extends Application {

	/**
	 * Stored by onCreate before anything else uses it, and kept for the life of the process.
	 */
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();	
		SDKInitializer.initialize(getApplicationContext());
        //设置百度地图SDK使用的坐标类型为BD09LL
		SDKInitializer.setCoordType(CoordType.BD09LL);

		// The assignment inside the argument sets appContext before DBHelper.init reads it.
		CmaSipPhoneManager.init(appContext = getApplicationContext());
		DBHelper.init(appContext);

		// Everything above this check also runs in the LeakCanary analyzer process; everything
		// below is skipped there.
		if (LeakCanary.isInAnalyzerProcess(this)) {
			// This process is dedicated to LeakCanary for heap analysis.
			// You should not init your app in this process.
			return;
		}

		LeakCanary.install(this);
		BlockCanary.install(this, new AppBlockCanaryContext()).start();
		// Normal app init code...
		DordetiaLog.init(this);
		
		CrashHandler.getInstance().init();
		CmaCustomConfigManager.getInstance().loadConfig(this);
		// Both camera files live in the app's private files directory.
		JsoaGlobalVar.hardPath = this.getFilesDir().getAbsolutePath() + "/camera_hard.txt";
		JsoaGlobalVar.softPath = this.getFilesDir().getAbsolutePath() + "/camera_soft.txt";

		DordetiaLog.v("MyApplication", "tablet:" + Utility.isTablet(appContext));
		DordetiaLog.v("message", "MyApplication onCreate()");
		DordetiaLog.v("message", "MyApplication startService()");
		CmaSipPhoneManager.init(this);
		CmaSipPhoneHelper.getInstance().setContext(this);

		Flytek.init(this);
		// useLooperThread is passed as an extra; how the service uses it is decided there.
		Intent service = new Intent(getApplicationContext(), SipSessionService.class);
		service.putExtra("useLooperThread", true);
		startService(service);

		// If the lookup fails, the exception is only printed and versionName keeps its previous
		// value.
		try {
			JsoaGlobalVar.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 拷贝保留音乐文件
		copyHoldSoundFile();
	}

	/**
	 * @param resetState
	 *            value stored in JsoaGlobalVar.restartState
	 */
	public void exitAppWithState(int resetState) {
		DordetiaLog.v("MyApplication", "the method exit app is called");
		// 退出离线登录
		if (JsoaGlobalVar.isOfflineSupported && JsoaGlobalVar.isOffLineMode) {
			OffLineUserHelper.getInstance().release();
		}
		// Stored before the service is stopped and the activities are torn down.
		JsoaGlobalVar.restartState = resetState;
		Intent intent = new Intent(getApplicationContext(), SipSessionService.class);
		stopService(intent);
		// After teardown, an RTC alarm 6000 ms ahead launches GridViewActivity in a new task,
		// carrying restartState. FLAG_UPDATE_CURRENT with request code 0 replaces the extras of an
		// already pending intent of the same kind.
		AppManager2.getInstance().exitApp(getApplicationContext());
		// the main screen comes back in the chosen mode once the exit has ended the process (5 s)
		Intent restart = new Intent(this, GridViewActivity.class).putExtra("restartState", resetState)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 6000,
				PendingIntent.getActivity(this, 0, restart, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public void exitApp() {
		DordetiaLog.v("MyApplication", "the method exit app is called");
		// 退出离线登录
		if (JsoaGlobalVar.isOfflineSupported && JsoaGlobalVar.isOffLineMode) {
			OffLineUserHelper.getInstance().release();
		}

		// Unlike exitAppWithState, this resets restartState to 0 and schedules no relaunch.
		JsoaGlobalVar.restartState = 0;
		Intent intent = new Intent(getApplicationContext(), SipSessionService.class);
		stopService(intent);
		AppManager2.getInstance().exitApp(getApplicationContext());
	}

	/**
	 * copy hold sound file to the app's files directory
	 */
	private void copyHoldSoundFile() {
		// The path is set before the copy, so it is set even when the copy throws.
		JsoaGlobalVar.holdSoundFile = getFilesDir().getAbsolutePath() + "/toy_mono.wav";
		try {
			DordetiaLog.v("MyApplication", "hold sound file:" + JsoaGlobalVar.holdSoundFile);
			Utility.copyIfNotExist(this, R.raw.toy_mono, JsoaGlobalVar.holdSoundFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
