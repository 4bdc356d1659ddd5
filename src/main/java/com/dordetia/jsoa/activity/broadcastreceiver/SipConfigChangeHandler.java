/*
 * Applies SIP and ONVIF settings pushed by broadcast. In single-user mode the SIP action saves one
 * account. In dual-user mode it saves an ad hoc set and a 4g set, chooses one as active, and logs
 * in through the SIP phone. The ONVIF action only stores its three values. The active account
 * lives in instance fields shared by onSipConfigReceived, setActiveSipConfig and registerSip, so
 * registerSip must run only after those fields are set.
 */
package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.sip.implement.CmaSipPhoneManager;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.FileRwUtils;
import com.dordetia.utils.Utility;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 配置参数修改事件广播处理类
 * 
 *
 */
public class SipConfigChangeHandler {

	/**
	 * Active account read by registerSip. It is filled directly in single-user mode and by
	 * setActiveSipConfig in dual-user mode.
	 */
	String username = null;
	String password = null;
	String server = null;
	String serverPort = null;
	/**
	 * Only the single-user path reads orgPort from the intent; in dual-user mode it keeps its
	 * earlier value, or becomes "80" in registerSip.
	 */
	String orgPort = null;

	/**
	 * Dual-user values are built by prefixing "", so a missing extra becomes the string "null",
	 * which is saved as is.
	 */
	String adHocUsername = "";
	String adHocPassword = "";
	String adHocServer = "";
	String adHocServerPort = "";
	String adHocRegistInterval = "";
	String adHocKeepAlives = "";
	String adHocAudioEncode = "";

	String username4g = "";
	String password4g = "";
	String server4g = "";
	String serverPort4g = "";
	String registInterval4g = "";
	String keepAlives4g = "";
	String audioEncode4g = "";

	/**
	 * Field initializers run in the constructor, so CmaSipPhoneHelper must be ready before this
	 * handler is created; the one editor is reused for every commit.
	 */
	private SharedPreferences preferences = CmaSipPhoneHelper.getInstance()
			.getSharedPreferences();
	SharedPreferences.Editor editor = preferences.edit();

	public SipConfigChangeHandler(Context context) {
	}

	public void onSipConfigReceived(Context context, Intent intent) {
		DordetiaLog.v("SipConfigChangeReceiverCompany", intent.getAction() + ">>>>>");
		if (intent.getAction().equals("com.zdzt.SIPCONFIG")) {
			if (preferences.getBoolean("isDoubleUser", false)) {
				adHocUsername = "" + intent.getStringExtra("username_AdHoc");
				adHocPassword = "" + intent.getStringExtra("password_AdHoc");
				adHocServer = "" + intent.getStringExtra("server_AdHoc");
				adHocServerPort = "" + intent.getStringExtra("serverPort_AdHoc");
				adHocRegistInterval = ""
						+ intent.getStringExtra("registTimeInterval_AdHoc");
				adHocKeepAlives = "" + intent.getStringExtra("keepAlives_AdHoc");
				adHocAudioEncode = ""
						+ intent.getStringExtra("audioEncode_AdHoc");

				username4g = "" + intent.getStringExtra("username_4g");
				password4g = "" + intent.getStringExtra("password_4g");
				server4g = "" + intent.getStringExtra("server_4g");
				serverPort4g = "" + intent.getStringExtra("serverPort_4g");
				registInterval4g = ""
						+ intent.getStringExtra("registTimeInterval_4g");
				keepAlives4g = "" + intent.getStringExtra("keepAlives_4g");
				audioEncode4g = "" + intent.getStringExtra("audioEncode_4g");
				editor.putString("username_AdHoc", adHocUsername);
				editor.putString("password_AdHoc", adHocPassword);
				editor.putString("server_AdHoc", adHocServer);
				editor.putString("serverPort_AdHoc", adHocServerPort);
				editor.putString("registTimeInterval_AdHoc", adHocRegistInterval);
				editor.putString("keepAlives_AdHoc", adHocKeepAlives);
				editor.putString("audioEncode_AdHoc", adHocAudioEncode);

				editor.putString("username_4g", username4g);
				editor.putString("password_4g", password4g);
				editor.putString("server_4g", server4g);
				editor.putString("serverPort_4g", serverPort4g);
				editor.putString("registTimeInterval_4g", registInterval4g);
				editor.putString("keepAlives_4g", keepAlives4g);
				editor.putString("audioEncode_4g", audioEncode4g);
				editor.commit();

				// With auto choose off, a file content of exactly "1" selects the ad hoc set and
				// anything else selects the 4g set, then login follows at once.
				if (!preferences.getBoolean("auto_choose_network", false)) {
					if (FileRwUtils.getFileContent("/dev/gpio14_value")
							.equals("1")) {
						setActiveSipConfig(adHocUsername, adHocPassword,
								adHocServer, adHocServerPort);
					} else {
						setActiveSipConfig(username4g, password4g, server4g,
								serverPort4g);
					}
					registerSip();
				} else {
					// With auto choose on, the choice waits for the ping callback: true selects
					// the ad hoc set, false selects 4g, and login follows inside the callback.
					Utility.pingServerIpRes(adHocServer, new Utility.PingCallback() {
						@Override
						public void onPingResult(Boolean isContinue) {
							if (isContinue) {
								setActiveSipConfig(adHocUsername,
										adHocPassword, adHocServer,
										adHocServerPort);
							} else {
								setActiveSipConfig(username4g, password4g,
										server4g, serverPort4g);
							}
							registerSip();
						}
					});
				}
			} else {
				username = "" + intent.getStringExtra("username");
				password = "" + intent.getStringExtra("password");
				server = "" + intent.getStringExtra("server");
				// The ports are read without the "" prefix, so null can be replaced by "5060" and
				// "80" before saving; the other three values save "null" when missing.
				serverPort = intent.getStringExtra("serverPort");
				editor.putString("username", username);
				editor.putString("password", password);
				editor.putString("server", server);
				if (serverPort == null)
					serverPort = "5060";
				editor.putString("port_config", serverPort);
				orgPort = intent.getStringExtra("org_port");
				if (orgPort == null)
					orgPort = "80";
				editor.putString("org_port", orgPort);
				editor.commit();
				registerSip();
			}
		} else if (intent.getAction().equals("com.zdzt.onvif_config_action")) {
			String onvifUri = "" + intent.getStringExtra("onvifUri");
			String onvifUser = "" + intent.getStringExtra("onvifUser");
			String onvifPwd = "" + intent.getStringExtra("onvifPwd");
			editor.putString("onvifUri", onvifUri);
			editor.putString("onvifUser", onvifUser);
			editor.putString("onvifPwd", onvifPwd);
			editor.commit();
		}

	}

	private void setActiveSipConfig(String username, String password,
			String server, String serverPort) {
		this.username = username;
		this.password = password;
		this.server = server;
		this.serverPort = serverPort;
	}

	private void registerSip() {
		// Missing, empty or "null" ports fall back to "80" and "5060". This covers the "null"
		// strings made in dual-user mode: an absent serverPort_4g extra becomes "null", then
		// "5060". Any other non-numeric text makes parseInt throw.
		if (orgPort == null || ("").equals(orgPort) || ("null").equals(orgPort)) {
			orgPort = "80";
		}
		if (serverPort == null || ("").equals(serverPort)
				|| ("null").equals(serverPort)) {
			serverPort = "5060";
		}
		// Ports go to the session service as strings before login parses them as integers.
		SipSessionService2.getExistingInstance().saveLoginInfo(server,
				username, password, serverPort, orgPort);
		CmaSipPhoneManager
				.getInstance()
				.getSipPhone()
				.login(username, password, server,
						Integer.parseInt(serverPort),
						Integer.parseInt(orgPort));
	}

}
