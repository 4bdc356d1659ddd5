/*
 * Coordinates periodic GPS reporting. A lazily created singleton owns a background HandlerThread
 * whose handler routes Messages to GPSServiceCompany and repeatedly runs a Sender that calls
 * sendGpsToServer while bSendStarted is true. loadConfig copies settings from the SIP helper's
 * SharedPreferences into the shared GPSConfigModel. switchOnGps starts the location helper on the
 * UI thread of the current CustomFragmentActivity and starts the send loop, while switchOffGps and
 * updateConfig stop both. The static helpers write the "gps_open" preference or prompt for the
 * system GPS setting.
 */
package com.dordetia.jsoa.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.dordetia.jsoa.R;
import com.dordetia.jsoa.fragmentui.CustomFragmentActivity;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.sip.lib.CmaSipPhoneHelper;

public class GPSMessengerService {
	protected static final String TAG = "GPSMessengerService";
	private GPSServiceCompany mServiceCompany = null;

	private GPSConfigModel gpsConfigModel = null;
	private HandlerThread mHandlerThread = null;
	private Handler mHandler = null;
	private boolean bSendStarted = false;
	private SharedPreferences sp;

	/**
	 * Public and mutable; switchOnGps, switchOffGps, ensureCancelAlarm and
	 * GPSHelper.updateLocation read it directly, so they depend on init having run.
	 */
	public static GPSMessengerService instance;
	private Sender mSenderAction;

	private Action mClientUpdateAction = null;

	public static void init() {
		if (null == instance) {
			instance = new GPSMessengerService();
		}
	}

	/**
	 * Quits the worker thread and stops sending and location updates before the reference is
	 * cleared.
	 */
	public static void uninit() {
		if (null != instance) {
			instance.onServiceDestory();
			instance = null;
		}
	}

	public static GPSMessengerService getInstance() {
		init();
		return instance;
	}

	/**
	 * The order matters: the company must exist before MsgHandler routes to it, and onCreate fills
	 * sp and the config model before anything sends. The handler is bound to the new thread's
	 * looper, so messages and Sender runs stay off the UI thread.
	 */
	private GPSMessengerService() {
		mServiceCompany = new GPSServiceCompany(this);

		onCreate();

		mHandlerThread = new HandlerThread("gpsThread");
		mHandlerThread.start();
		mHandler = new MsgHandler(mHandlerThread.getLooper());

		this.bSendStarted = false;
	}

	public void onCreate() {
		GPSLog.d(TAG, "onCreate");

		mSenderAction = new Sender();

		sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		gpsConfigModel = GPSConfigModel.getInstance();
		
		this.loadConfig();

		// 初始化开启gps工具类单例
		GPSHelper.getInstance();
	}

	class MsgHandler extends Handler {
		public MsgHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			mServiceCompany.handleServiceMessage(msg);
		}
	}

	class Sender implements Runnable {
		@Override
		public void run() {
			// Reposts itself before sending, and re-reads timeSpace on each run: with timeSpace 5,
			// the next run is queued 5000 ms later, and a changed interval applies from the next
			// tick. Once bSendStarted is false, the chain ends.
			if (bSendStarted) {
				mHandler.postDelayed(this,
						gpsConfigModel.timeSpace * 1000);
				mServiceCompany.sendGpsToServer();
			}
		}
	}

	public void loadConfig() {
		GPSLog.d(TAG, "当前服务器：" + sp.getString("server", ""));
		gpsConfigModel.sendTo = sp.getString("sendto", "90001");
		// parseInt throws on a non-numeric "gpstimespace".
		gpsConfigModel.timeSpace = Integer.parseInt(sp.getString("gpstimespace", "5"));
		gpsConfigModel.terminalType = sp.getString("terminaltype", "user");
		// Any other terminal type leaves terminalAddress and type as they were set by an earlier
		// load.
		if ("user".equals(gpsConfigModel.terminalType)) {
			gpsConfigModel.terminalAddress = sp.getString("username", "");
			gpsConfigModel.type = "ugps";
		} else if ("sn".equals(gpsConfigModel.terminalType)) {
			gpsConfigModel.terminalAddress = sp.getString("snid", "");
			gpsConfigModel.type = "vgps";
		}
	}

	/**
	 * Stops sending and location updates only if the loop was running, then switches GPS back on
	 * when "gps_open" is true (the default), which reloads config and restarts the loop.
	 */
	public void updateConfig() {
		if (this.bSendStarted) {
			this.stopSendGps();
			GPSHelper.getInstance().unregisterLocationUpdate();
		}
		if (this.sp.getBoolean("gps_open", true)) {
			switchOnGps(null);
		}
	}

	protected void onServiceDestory() {
		GPSLog.d(TAG, "onServiceDestory");
		this.mHandlerThread.quit();
		this.stopSendGps();
		GPSHelper.getInstance().unregisterLocationUpdate();
	}

	public void sendMessageToSelf(Message msg) {
		this.mHandler.sendMessage(msg);
	}

	private void startSendGps() {
		// This guard keeps a second Sender chain from being posted, which would double the send
		// rate.
		if (!this.bSendStarted) {
			this.bSendStarted = true;
			this.mHandler.post(this.mSenderAction);
		}
	}

	private void stopSendGps() {
		if (this.bSendStarted) {
			this.bSendStarted = false;
			// Clearing the flag first means that a Sender run which has not yet checked it will
			// not repost; removeCallbacks drops the run already queued.
			this.mHandler.removeCallbacks(this.mSenderAction);
		}
	}

	public void setClientUpdateAction(Action mClientUpdateAction) {
		this.mClientUpdateAction = mClientUpdateAction;
	}

	public void cleanClientUpdateAction() {
		this.mClientUpdateAction = null;
	}

	/**
	 * 更新 UI 的 经纬度 按钮状态最下方于上方
	 */
	public void fireClientUpdateAction() {
		// Runs the action with a null argument on whichever thread calls this: the handler thread
		// from GPSServiceCompany, or the location callback from GPSHelper.
		if (null != this.mClientUpdateAction) {
			this.mClientUpdateAction.run(null);
		}
	}

	/**
	 * GPS 布防
	 */
	public void switchOnGps(Context context) {
		// The activity comes from CustomFragmentActivity.getInstance rather than the context
		// argument.
		final Activity activity = CustomFragmentActivity.getInstance();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GPSHelper.getInstance().start(activity);
			}
		});

		// These run at once on the calling thread, while the helper start is only queued on the UI
		// thread, so the first send can happen before any fix arrives; zero coordinates are then
		// skipped by sendGPS.
		GPSMessengerService.instance.loadConfig();
		GPSMessengerService.instance.startSendGps();
	}

	/**
	 * GPS 撤防
	 * 
	 * @param context
	 */
	public void switchOffGps(Context context) {
		if (null == GPSMessengerService.instance)
			return;

		// Location updates are unregistered only when the send loop was running.
		if (GPSMessengerService.instance.bSendStarted) {
			GPSMessengerService.instance.stopSendGps();
			GPSHelper.getInstance().unregisterLocationUpdate();
		}
	}
	
	/**
	 * 清除 GPS 设置详情
	 * @param context
	 */
	public static void cleanGpsSettingOption(Context context){
		SharedPreferences sp = context.getSharedPreferences(
				"com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// commit writes synchronously, so the value is stored when the method returns.
		editor.putBoolean("gps_open", false);
		editor.commit();
		GPSLog.d(TAG, "cleanGpsSettinOption");
	}
	
	/**
	 * 设置 GPS 设置详情
	 * @param context
	 */
	public static void setGpsSettingOption(Context context){
		SharedPreferences sp = context.getSharedPreferences(
				"com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("gps_open", true);
		editor.commit();
		GPSLog.d(TAG, "cleanGpsSettinOption");
	}

	/**
	 * 不管有没有取消布防，先取消掉gps定位
	 * 
	 * @param context
	 */
	public void ensureCancelAlarm(Context context) {
		// 停止发送gps数据
		if (null == GPSMessengerService.instance)
			return;

		// Unlike switchOffGps, this leaves the location helper registered, so fixes keep updating
		// GPSDataModel.
		if (GPSMessengerService.instance.bSendStarted) {
			GPSMessengerService.instance.stopSendGps();
		}
 
	}
	
	/**
	 * 检查 GPS 开关是否打开 
	 */
	public static void checkGpsSetting(Context context) {
		
		// 判断GPS模块是否开启，如果没有则提示开启
		if (!Settings.Secure.isLocationProviderEnabled(
				context.getContentResolver(),
				LocationManager.GPS_PROVIDER)) {
			
			// The provider check runs on the caller's thread, and only the dialog is built on the
			// UI thread; it cannot be cancelled, so it closes only through the settings button.
			CustomFragmentActivity.getInstance().runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CustomFragmentActivity.getInstance())
							.setMessage(R.string.gps_alert_message)
							.setCancelable(false)
							.setPositiveButton(R.string.gps_sys_setting,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											
											// 如果用户选择设置，则进入系统的设置界面开启GPS
											Intent intent = new Intent(
													Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											CustomFragmentActivity.getInstance().startActivity(
													intent);
										}
									});
					builder.show();
				}
			});
		}
	}

}
