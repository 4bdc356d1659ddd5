/*
 * Connects the main activity to SIP and network events. The constructor registers this object with
 * ActionManager under three keys, and run turns state, disconnect and network-change events into
 * title updates, a re-login on UNREACHABLE, or a group-call exit when a ping counter passes a
 * configured threshold. The launch intent's restartState chooses startup: 1 enters offline mode
 * and sends an offline init event, and 2 logs in with saved settings. Outgoing events travel
 * through the activity's handleMessage. release removes the same three keys and then runs exitApp,
 * which ends the process after a delay.
 */
package com.dordetia.jsoa.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.R;
import com.dordetia.jsoa.activity.utils.MyApplication;
import com.dordetia.jsoa.activity.utils.SipNotifications;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.gps.GPSMessengerService;
import com.dordetia.jsoa.sip.UIutil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.event.ChangeNetWork;
import com.dordetia.jsoa.sip.event.NetWorkDisconnect;
import com.dordetia.jsoa.sip.event.OffLineInitEvent;
import com.dordetia.jsoa.sip.event.StateChangedEvent;
import com.dordetia.jsoa.sip.event.SubscribeDynamicGroupEvent;
import com.dordetia.jsoa.sip.event.UnregisterEvent;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.StorageUtils;
import com.dordetia.utils.logUtils.DordetiaLog;

public class LoginStateAction implements Action {
	
	GridViewActivity activity = null;
	/**
	 * Suffix appended to titles; it is set to the connected text at construction and switched by
	 * disconnect and network-change events.
	 */
	private String networkStatus = "";
	private int restartState = 0;
	/**
	 * Non-empty only when started with restartState 1, and appended only by refreshTitle.
	 */
	private String offlineHint = "";

	private SharedPreferences preferences;
	
	private int state = 0;

	public LoginStateAction(Context context) {
		// These key strings must match the ones in release, or the registrations are never
		// removed.
		ActionManager.getInstance()
				.addStateChangeAction(this,
						"GridViewActivityCompanyStateChangeAction");
		ActionManager
				.getInstance()
				.addNetWorkDisconnectAction(this,
						"GridViewActivityCompanyNetWorkDisconnectAction");
		ActionManager
				.getInstance()
				.addChangeNetWorkAction(this,
						"GridViewActivityCompanyChangeNetWorkAction");
		activity = (GridViewActivity) context;
		preferences = activity.getSharedPreferences("com.dordetia.jsoa_preferences", Activity.MODE_PRIVATE);
		GPSMessengerService.setGpsSettingOption(activity);
		GPSMessengerService.getInstance().switchOnGps(activity);

		// Read once from the launching intent; run checks it again later to skip the title update
		// on NETWORK_EXCEPTION.
		this.restartState = activity.getIntent().getIntExtra("restartState", 0);
		if (restartState == 1) {
			offlineHint = activity.getString(R.string.offlinestr);
			JsoaGlobalVar.isOffLineMode = true;
		}
		networkStatus = activity.getString(R.string.user_network_connect);
		activity.showPtt(null);

		if (restartState == 1) {

			Message message = Message.obtain(null, 0, new OffLineInitEvent());
			activity.handleMessage(message);
		} else if (restartState == 2) {
			loginWithSavedSettings();
		}
	}

	/******************************************** 系统退出通信 ***************************************************/
	// 退出全部
	public void exitApp() {
		// Calls are ended only when no network error is flagged; the dynamic-group and unregister
		// events below are sent either way.
		if (!JsoaGlobalVar.network_error) {
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl().groupCallExit();
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endCall();
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endVideoCall();
			SipNotifications.getInstance().cancelCalls();
		}
		Message message = Message.obtain(null, 0,
				new SubscribeDynamicGroupEvent(0, true));
		activity.handleMessage(message);
		Message message1 = Message.obtain(null, 0, new UnregisterEvent());
		activity.handleMessage(message1);
		UIutil.clearAllNotifications_dueto_unregister(activity);

		// new Handler() binds to the calling thread's Looper, so this must run on a Looper thread
		// such as the UI thread. At 3000 ms the application's exitApp runs, and 2000 ms later the
		// SIP service is destroyed and the process exits, about five seconds in all, whether or
		// not unregistering finished.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				DordetiaLog.v("GridViewActivityCompany",
						"3000ms unregister failed,force to exit");
				((MyApplication)activity.getApplication()).exitApp();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						DordetiaLog.v("GridViewActivityCompany",
								"2000ms exit completely");
						SipSessionService2.getExistingInstance().destroy();
						System.exit(0);
					}
				}, 2 * 1000);
			}
		}, 3 * 1000);
	}

	/**
	 * Lighter than exitApp: there is no group-call exit, no dynamic-group event and no timed
	 * process exit. exitState (1 from the online menu item, 2 from the offline one) is passed to
	 * the application.
	 */
	public void logout(int exitState) {

		if (!JsoaGlobalVar.network_error) {
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endCall();
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endVideoCall();
			SipNotifications.getInstance().cancelCalls();
		}
		Message message = Message.obtain(null, 0, new UnregisterEvent());
		activity.handleMessage(message);
		UIutil.clearAllNotifications_dueto_unregister(activity);

		((MyApplication)activity.getApplication()).exitAppWithState(exitState);
	}

	// 业务回收状态
	protected void release() {
		ActionManager.getInstance()
				.removeStateChangeAction(this,
						"GridViewActivityCompanyStateChangeAction");
		ActionManager
				.getInstance()
				.removeNetWorkDisconnectAction(this,
						"GridViewActivityCompanyNetWorkDisconnectAction");
		ActionManager
				.getInstance()
				.removeChangeNetWorkAction(this,
						"GridViewActivityCompanyChangeNetWorkAction");
		DordetiaLog.v("GridViewActivityCompany", "onDestroy()");
		// Teardown therefore also schedules the delayed process exit.
		exitApp();
	}

	@Override
	public void run(Object object) {
		DordetiaLog.v("GridViewActivityCompany", "handleMessage");
		if (object instanceof StateChangedEvent) {
			State state = ((StateChangedEvent) object).getNewState();
			DordetiaLog.d("GridViewActivityCompany", "" + state.getCode());
			// UNREACHABLE ends calls without checking network_error and immediately logs in again
			// with the saved credentials.
			if (state == State.UNREACHABLE) {
				CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endCall();
				CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
						.endVideoCall();
				SipNotifications.getInstance().cancelCalls();
				loginWithSavedSettings();
			} else if (state == State.REGISTERED_FAIL) {
				// A registration failure shows the title without any network-status suffix.
				updateTitle(activity.getString(R.string.app_name) + " "
						+ activity.getString(R.string.user_num_hint)
						+ preferences.getString("username", ""));
			} else if (state == State.REGISTERED) {
				networkStatus = activity
						.getString(R.string.user_network_connect);
				updateTitle(activity.getString(R.string.app_name) + " "
						+ activity.getString(R.string.user_num_hint)
						+ preferences.getString("username", "") + networkStatus);
			} else if (state == State.NETWORK_EXCEPTION) {
				//如果连续丢包次数大于设定阀值
				if (preferences .getBoolean("pingServerSetting", false) && JsoaConst.pingServerTotal > Integer
							.parseInt(preferences.getString("netWorkExWholeNum", "2"))){
						// Reached only with pingServerSetting on and pingServerTotal above
						// netWorkExWholeNum (default "2"): a total of 3 exits the group call and 2
						// does not. A non-numeric setting makes parseInt throw.
						DordetiaLog.d("GridViewActivityCompany","NETWORK_EXCEPTION----groupCallExit");
						CmaSipPhoneHelper.getInstance().getSipPhoneImpl().groupCallExit();
				}
				// Sessions started offline (restartState 1) keep their current title.
				if (restartState == 1)
					return;
				updateTitle(activity.getString(R.string.app_name) + " "
						+ activity.getString(R.string.user_num_hint)
						+ preferences.getString("username", ""));
			}

		}

		if (object instanceof NetWorkDisconnect) {
			DordetiaLog.d("GridViewActivityCompany",
					"ActionChain to handle: NetWorkDisconnect");
			networkStatus = activity
					.getString(R.string.user_network_disconnect);
			updateTitle(activity.getString(R.string.app_name) + " "
					+ activity.getString(R.string.user_num_hint)
					+ preferences.getString("username", "") + networkStatus);
		}

		if (object instanceof ChangeNetWork) {
			DordetiaLog.d("GridViewActivityCompany",
					"ActionChain to handle: ChangeNetWork");
			networkStatus = activity.getString(R.string.user_network_connect);
			updateTitle(activity.getString(R.string.app_name) + " "
					+ activity.getString(R.string.user_num_hint)
					+ preferences.getString("username", "") + networkStatus);
		}
	}

	/**
	 * Posts the change to the UI thread, so run can update the title from whichever thread
	 * delivers events.
	 */
	private void updateTitle(final String title) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.setTitle(title);
			}
		});
	}

	private void loginWithSavedSettings() {
		// Reads from the SIP helper's preferences object, and ports are stored as strings, so a
		// non-numeric port_config or org_port makes parseInt throw.
		SharedPreferences sp = CmaSipPhoneHelper.getInstance()
				.getSharedPreferences();
		int sipPort = Integer
				.parseInt(sp.getString("port_config", String.valueOf(JsoaConst.DEFAULT_SIP_PORT)));
		String username = sp.getString("username", "");
		String password = sp.getString("password", "");
		String server = sp.getString("server", "");
		int httpPort = Integer.parseInt(sp.getString("org_port",
				String.valueOf(JsoaConst.DEFAULT_ORG_PORT)));
		// The server and username are copied into BackResult's static fields before the login
		// starts.
		BackResult.serverback = server;
		BackResult.phone = username;
		DordetiaLog.v("GridViewActivityCompany", "get SharedPreferences:"
				+ username + "," + server + "," + sipPort);
		CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
				.login(username, password, server, sipPort, httpPort);
	}

	/**
	 * Unlike updateTitle, this sets the title directly, so it must run on the UI thread, as it
	 * does from onResume; it is the only title that includes offlineHint.
	 */
	public void refreshTitle() {
		activity.setTitle(activity.getString(R.string.app_name)
				+ " " + activity.getString(R.string.user_num_hint)
				+ preferences.getString("username", "") + networkStatus + offlineHint);
		if (CmaSipPhoneHelper.getInstance().getSipPhoneImpl() != null) {
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl().allowAcceptCall();
		}

		checkStorage();
	}

	private void checkStorage() {
		// With less than 1 MB free, posts the disk-full notification and a long toast; this runs
		// on every refreshTitle.
		if (StorageUtils.getFreeSpaceMb() < 1) {
			SipNotifications.showNotificationDiskFullIntent(R.drawable.stat_notify_disk_full,
					R.string.not_enough_storage, activity, 6);
			Toast.makeText(activity, R.string.not_enough_storage,Toast.LENGTH_LONG).show();
		}
	}

}
