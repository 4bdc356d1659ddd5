/*
 * Lazily created process-wide registry of activities and messenger clients. exitApp is the
 * teardown path: it finishes every tracked activity, unbinds every messenger client, switches GPS
 * off and clears its settings, and resets the SIP message dispatcher. The instance is created on
 * the first getInstance call, without locking.
 */
package com.dordetia.jsoa.activity.utils;

import android.app.Activity;
import android.content.Context;

import com.dordetia.jsoa.framework.MessengerClientBase;
import com.dordetia.jsoa.gps.GPSMessengerService;
import com.dordetia.utils.SipMessageDispatcher;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.LinkedList;
import java.util.List;

/**
 * @@Description: the manager of internal use
 * 
 */
public class AppManager2 {
	private static String TAG = "ObjectFactory";
	private static AppManager2 instance;

	private List<MessengerClientBase> messengerClients = null;
	private List<Activity> activities = null;
	private Context context = null;

	private AppManager2() {
		activities = new LinkedList<Activity>();
		messengerClients = new LinkedList<MessengerClientBase>();
	}

	public static AppManager2 getInstance() {
		if (instance == null) {
			instance = new AppManager2();
		}
		return instance;
	}

	/**
	 * @@Description:add to activity list
	 */
	public void addActivity(Activity activity) {
		// The duplicate check is skipped only when the list is empty, where nothing can match, so
		// each activity is stored at most once.
		if (activities != null && activities.size() > 0) {
			if (!activities.contains(activity)) {
				activities.add(activity);
			}
		} else {
			activities.add(activity);
		}
	}

	/**
	 * @@Description: remove from activity list
	 */
	public void removeActivity(Activity activity) {
		// Removing an activity that was never added does nothing.
		if (activities != null && activities.size() > 0) {
			if (activities.contains(activity)) {
				activities.remove(activity);
			}
		}
	}

	/**
	 * @@Description: unbind all messengers
	 */
	private void unbindAllMessengers() {
		if (messengerClients != null && messengerClients.size() > 0) {
			for (MessengerClientBase msgClient : messengerClients) {
				msgClient.doUnbindService();
			}
		}
		// Clearing after unbinding means a second call finds nothing to unbind.
		messengerClients.clear();
	}

	/**
	 * @@Description: exit any activity and unbind any messenger
	 * 
	 */
	public void exitApp(Context context) {
		// Activities are finished in the order they were added.
		if (activities != null && activities.size() > 0) {
			for (Activity activity : activities) {
				DordetiaLog.v(TAG, "finish activity:" + activity.getLocalClassName());
				activity.finish();
			}
		}
		// The list is cleared so a later exitApp does not finish the same activities again.
		activities.clear();
		unbindAllMessengers();

		/** 退出时，关闭gps并清除相关配置 */
		GPSMessengerService.getInstance().switchOffGps(context);
		GPSMessengerService.cleanGpsSettingOption(context);

		SipMessageDispatcher.getInstance().clearInstance();
		DordetiaLog.v(TAG, "gps service change to close when exit");
	}
}
