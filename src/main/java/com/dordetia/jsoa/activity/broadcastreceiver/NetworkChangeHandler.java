/*
 * Reacts to connectivity broadcasts on behalf of the SIP client. On loss, it tells the SIP session
 * service if registration succeeded, marks a shared network-error flag once per outage, and may
 * post an "off" command. On connection, it schedules a delayed re-login from saved preferences on
 * the service's handler and restarts update services after an unreachable period. It also requests
 * user info for a pending number and clears the error flag. The single retry Runnable is removed
 * before every post, so a burst of broadcasts leads to one login.
 */
package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.event.NetWorkConnectEvent;
import com.dordetia.jsoa.sip.event.NetWorkDisconnectEvent;
import com.dordetia.sip.implement.CmaSipPhoneManager;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.FileRwUtils;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipVideoDataModel;

/**
 * 网络状态改变广播处理类
 * 
 *
 */
public class NetworkChangeHandler {

	private ConnectivityManager connectivityManager;
	/**
	 * Type of the active network at the last connected broadcast; it keeps its old value when
	 * getActiveNetworkInfo() returns null.
	 */
	private int networkType;

	private Context context;
	/**
	 * Created once, so removeCallbacks can find and cancel a retry that is still pending.
	 */
	private Runnable retryTask = null;
	private NetworkInfo activeNetworkInfo;
	private SipVideoDataModel videoDataModel;
	private SharedPreferences preferences;
	/**
	 * Only logged and overwritten; seeded from the active network at construction when one exists.
	 */
	private int lastNetworkType;

	public NetworkChangeHandler(Context context) {
		// Starts each new handler with no error recorded, so the first disconnect it sees is
		// counted.
		JsoaGlobalVar.network_error = false;
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		preferences = context.getSharedPreferences(
				"com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
		activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		DordetiaLog.v("ConnectionChangeReceiverCompany", "aActiveInfo="
				+ activeNetworkInfo);
		if (activeNetworkInfo != null)
			lastNetworkType = activeNetworkInfo.getType();
		videoDataModel = SipVideoDataModel.getInstance();

		// Reads this.context when it runs, which is the latest context set in
		// onConnectivityChanged. The constructor never sets that field, but the task is only
		// posted after onConnectivityChanged has.
		retryTask = new Runnable() {

			@Override
			public void run() {
				// Exceptions from login, such as a non-numeric saved port, are printed and
				// swallowed so they do not escape into the handler thread.
				try {
					loginWithSavedConfig(NetworkChangeHandler.this.context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

	}

	public void onConnectivityChanged(Context context, Intent intent) {
		DordetiaLog.v("ConnectionChangeReceiverCompany",
				intent.getAction() + ">>>>>");
		this.context = context;
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			// The extra defaults to false, so a broadcast without it takes the connected branch.
			if (noConnectivity) {
				DordetiaLog.v("ConnectionChangeReceiverCompany",
						"network disconnected");
				// 当前为断网状态网络
				if (JsoaConst.IS_REGISTERED_SUCCESS) {
					Message sipMessage = Message.obtain(null, 0,
							new NetWorkDisconnectEvent("audioCall"));
					SipSessionService2.getExistingInstance().sendMessage(sipMessage);
					DordetiaLog.v("ConnectionChangeReceiverCompany",
							"send network disconnected message");
					DordetiaLog.v("ConnectionChangeReceiverCompany",
							"network show_network_error_times"
									+ videoDataModel.show_network_error_times);
				}

				// network_error stays true until a connected broadcast clears it, so repeated
				// disconnects count once; here the counter only moves from 0 to 1.
				if (!JsoaGlobalVar.network_error) {
					if (videoDataModel.show_network_error_times == 0) {
						videoDataModel.show_network_error_times++;
					}
					JsoaGlobalVar.network_error = true;
				}

				boolean isShowLogoutLight = preferences.getBoolean(
						"showLoginOutResultLight", false);
				if (isShowLogoutLight) {
					// Posted to the SIP handler, so the command runs on that thread rather than
					// inside the broadcast callback.
					SipSessionService2.getExistingInstance().getSipHandler()
							.post(new Runnable() {

								@Override
								public void run() {
									FileRwUtils.runCommand("off");
								}
							});
					return;
				}

			} else {
				// 当前为网络连接状态
				JsoaConst.IS_CONNECTED = true;
				NetworkInfo newActiveInfo = connectivityManager
						.getActiveNetworkInfo();
				if (newActiveInfo != null) {
					networkType = newActiveInfo.getType();
				} else {
					DordetiaLog.v("ConnectionChangeReceiverCompany",
							"newActiveInfo = " + newActiveInfo);
				}
				DordetiaLog.v("ConnectionChangeReceiverCompany", "isRegistered = "
						+ BackResult.isRegistered);
				// Delay is 10000 ms on mobile and 5000 ms on Wi-Fi or any other type. Example: a
				// Wi-Fi broadcast, then a mobile one 2 s later, cancels the first retry and logs
				// in once, 10 s after the second.
				if (BackResult.isRegistered) {
					// 手机网络
					if (networkType == ConnectivityManager.TYPE_MOBILE) {
						SipSessionService2.getExistingInstance().getSipHandler()
								.removeCallbacks(retryTask);
						SipSessionService2.getExistingInstance().getSipHandler()
								.postDelayed(retryTask, 10000);
					} else if (networkType == ConnectivityManager.TYPE_WIFI) {
						// wifi网络
						SipSessionService2.getExistingInstance().getSipHandler()
								.removeCallbacks(retryTask);
						SipSessionService2.getExistingInstance().getSipHandler()
								.postDelayed(retryTask, 5000);
					} else {
						// 其他网络类型
						SipSessionService2.getExistingInstance().getSipHandler()
								.removeCallbacks(retryTask);
						SipSessionService2.getExistingInstance().getSipHandler()
								.postDelayed(retryTask, 5000);
					}
				}

				// Runs once per recovery because the flag is cleared first. The saved mode "http",
				// "ftp" or "all" chooses which services start; any other value, including the
				// empty default, starts none.
				if (JsoaGlobalVar.network_unreachable) {
					// 此处说明之前没有网络，此时网络恢复
					JsoaGlobalVar.network_unreachable = false;

					String updateTerminalVersionMode = preferences.getString(
							"updateTerminalVersionMode", "");
					if ("http".equals(updateTerminalVersionMode)) {
						// 使用http方式更新
						CommonUtil.startApkConfigUpdateService(context);
						CommonUtil.startSystemUpdateService(context, "http");
					} else if ("ftp".equals(updateTerminalVersionMode)) {
						// 使用ftp方式更新
						CommonUtil.startSystemUpdateService(context, "ftp");
					} else if ("all".equals(updateTerminalVersionMode)) {
						// 全部更新
						CommonUtil.startTerminalConfigUpdateService(context);
						CommonUtil.startApkConfigUpdateService(context);
						CommonUtil.startSystemUpdateService(context, "http");
					}

					boolean face_doload = preferences.getBoolean("face_login",
							false);
					if (face_doload && !JsoaConst.IS_FACE_DOADLOAD_SUCCESS) {
						// 开启人脸识别模块更新
						CommonUtil.startFaceConfigUpdateFTPService(context);
					}
				}
				// A non-empty pending number triggers a user-info request on every connected
				// broadcast; nothing here clears it.
				if (!("").equals(JsoaGlobalVar.NETWORK_UNREACHABLE_NUMBER)) {
					CommonUtil.startGetUserInfoService(context,
							JsoaGlobalVar.NETWORK_UNREACHABLE_NUMBER);
				}
				DordetiaLog.v("ConnectionChangeReceiverCompany", "newNetWorkType ="
						+ networkType + ";netWorkType =" + lastNetworkType);
				lastNetworkType = networkType;
				// Cleared on every connected broadcast so the next disconnect is counted again.
				JsoaGlobalVar.network_error = false;
				DordetiaLog.v("ConnectionChangeReceiverCompany", "网络链接发生变化");
			}
		}
	}

	/**
	 * Logs in with the saved server, credentials and ports, defaulting the ports to "5060" and
	 * "80". port_config is parsed before the server check. org_port is parsed only in the login
	 * call, after the connect event and saveLoginInfo have already run. An empty server skips
	 * everything after the parse.
	 */
	private void loginWithSavedConfig(Context mContext) {
		String port = preferences.getString("port_config", "5060");
		String org_port = preferences.getString("org_port", "80");
		int server_port = Integer.parseInt(port);
		String username = preferences.getString("username", "");
		String password = preferences.getString("password", "");
		String server = preferences.getString("server", "");

		DordetiaLog.v("ConnectionChangeReceiverCompany", "get SharedPreferences:"
				+ username + ",******," + server);
		if (server != null && !"".equals(server)) {
			// The connect event reaches the service before the login info is saved and login
			// starts.
			Message sipMessage = Message.obtain(null, 0,
					new NetWorkConnectEvent());
			SipSessionService2.getExistingInstance().sendMessage(sipMessage);
			SipSessionService2.getExistingInstance().saveLoginInfo(server, username, password, port, org_port);
			CmaSipPhoneManager.getInstance()
					.getSipPhone()
					.login(username, password, server, server_port,
							Integer.parseInt(org_port));
			DordetiaLog.v("ConnectionChangeReceiverCompany",
					"sendMessage to service >>>> RegisterEvent");
		}
	}

}
