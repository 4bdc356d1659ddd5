/*
 * Loads a JSON configuration text, trying the sdcard first and then the app's assets under the
 * same relative name. It applies that text in two ways. Selected PTT, SOS and auto-answer fields
 * are copied into the static fields of CmaCustomDefaultConfig on every successful load. Account
 * fields, user fields and every top-level key are written into the "com.dordetia.jsoa_preferences"
 * SharedPreferences, but only when the text's hashCode differs from the one stored under
 * "inited_hashcode". parseCustomConfigToLogin is a separate path that sends the Account-Info
 * fields either as a broadcast or into the same preferences, with no hash check. The singleton
 * holds no configuration state of its own.
 */
package com.dordetia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dordetia.domian.JsoaConst;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 解析配置文件 cma_config.txt（JSON 格式）
 */
public class CmaCustomConfigManager {
	/**
	 * volatile is required by the double-checked locking in getInstance, so another thread cannot
	 * see a partly constructed instance.
	 */
	private static volatile CmaCustomConfigManager instance;		//instance
	private String TAG = CmaCustomConfigManager.class.getSimpleName();	//uniform TAG
	/**
	 * Relative name used both for the sdcard read and, as a fallback, for the assets read.
	 */
	private static final String mStrSdcardPath = "cma_local_files/cma_config.txt";	// sdcard路径

	private CmaCustomConfigManager() {

	}

	public static CmaCustomConfigManager getInstance() {
		if (instance == null) {
			synchronized (CmaCustomConfigManager.class) {
				if (instance == null) {
					instance = new CmaCustomConfigManager();
				}
			}
		}
		return instance;
	}

	/**
	 *加载配置
	 */
	public void loadConfig(Context context) {
		loadConfig(context, mStrSdcardPath);
	}

	/**
	 * 加载配置
	 */
	public void loadConfig(Context context, String customConfig) {
		// An empty string means nothing was read from the sdcard, which triggers the assets
		// fallback.
		String config = FileRwUtils.getInstance().readSdcardFile(customConfig);// Get the customer configur
		if (!("".equals(config))) {
			//cma_config.txt is in sdcard
			DordetiaLog.d(TAG, "Get the custom configur from sdcard");
		} else {
			config = FileRwUtils.getInstance().readAssetsFile(context, customConfig);//读取assets
			if(!config.equals("")){
				DordetiaLog.d(TAG, "Get the custom configur from assets");
			}
			else {
				DordetiaLog.d(TAG, "Not custom configur readed");
			}
		}
		// Only non-empty text is parsed. When no file is found nothing is reset, so
		// CmaCustomDefaultConfig keeps its earlier or default values.
		if (!config.equals("")) {
			parseCustomConfig(context, config);
		}
	}

	/**
	 * 解析到登录的JSON字符串
	 */
	public void parseCustomConfigToLogin(Context context, String config) {
		// Defaults to delivering the account through a broadcast.
		parseCustomConfigToLogin(context, config, true);
	}

	/**
	 * 解析SIP账号数据，以分发到登录界面
	 * @param useBroadcast
	 *            是否通过广播传递登录账号信息，false则写入SharedPreferences
	 */
	public void parseCustomConfigToLogin(Context context, String config,
			boolean useBroadcast) {
		try {
			// A malformed JSON text throws here and is only printed below, so nothing is sent or
			// stored.
			JSONObject jsonobject = new JSONObject(config);
			JSONObject obj = Utility.getJsonObject(jsonobject, "Account-Info");
			if (null != obj) {
				if (useBroadcast) {
					// setPackage limits delivery to this app's own receivers. Note that the
					// "port_config" value travels under the extra name "serverPort".
					Intent intent = new Intent("com.zdzt.SIPCONFIG");
					intent.setPackage(context.getPackageName());
					intent.putExtra("username",
							Utility.getJsonString(obj, "username"));
					intent.putExtra("password",
							Utility.getJsonString(obj, "password"));
					intent.putExtra("server",
							Utility.getJsonString(obj, "server"));
					intent.putExtra("serverPort",
							Utility.getJsonString(obj, "port_config"));
					intent.putExtra("org_port",
							Utility.getJsonString(obj, "org_port"));
					context.sendBroadcast(intent);
				} else {
					// Only keys for which getJsonString returns non-null are written, so stored
					// values for absent keys stay unchanged. commit writes synchronously.
					SharedPreferences.Editor editor = context.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE).edit();
					tryInitStringItem(obj, "username", editor);
					tryInitStringItem(obj, "password", editor);
					tryInitStringItem(obj, "server", editor);
					tryInitStringItem(obj, "port_config", editor);
					tryInitStringItem(obj, "org_port", editor);
					editor.commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析具体参数
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	private void parseCustomConfig(Context context, String config) {
		try {
			// Everything after this point shares one try block. Any JSON exception, such as a
			// missing "type", aborts the remaining fields and also skips initSharedPreference.
			JSONObject jsonobject = new JSONObject(config);
			//PTT-broadcast
			if (jsonobject.has("PTT-broadcast")) {
				JSONObject pttObj = jsonobject.getJSONObject("PTT-broadcast");
				if (pttObj.getString("type").equals("action")) {	// 老版对讲
					CmaCustomDefaultConfig.strActionDown = pttObj.getString("down");	//按下action
					CmaCustomDefaultConfig.strActionUp = pttObj.getString("up");		//抬起action
				} else {//key
					// In the "action" branch strActionDownUp is not assigned, so the extras below
					// are read only if an earlier load already set it.
					CmaCustomDefaultConfig.strActionDownUp = pttObj.getString("action");
				}
				if (CmaCustomDefaultConfig.strActionDownUp != null) {
					if (pttObj.has("extra-key"))
						CmaCustomDefaultConfig.strExtraKey = pttObj.getString("extra-key");
					if (pttObj.has("extra-num-key"))
						CmaCustomDefaultConfig.strExtraNumKey = pttObj.getString("extra-num-key");
					if (pttObj.has("extra-aqm-key"))
						CmaCustomDefaultConfig.strExtraAqmKey = pttObj.getString("extra-aqm-key");
					if (pttObj.has("down"))
						CmaCustomDefaultConfig.strExtraDown = pttObj.getString("down");		//按下标志
					if (pttObj.has("up"))
						CmaCustomDefaultConfig.strExtraUp = pttObj.getString("up");				//抬起标志
				}
				// downNum and upNum are read with getInt and only when byCountCalculate is
				// present.
				if (CmaCustomDefaultConfig.strActionDownUp != null) {
					if (pttObj.has("byCountCalculate")) {
						CmaCustomDefaultConfig.byCountCalculate = pttObj
								.getString("byCountCalculate");
						if (pttObj.has("downNum"))
							CmaCustomDefaultConfig.downNum = pttObj.getInt("downNum");
						if (pttObj.has("upNum"))
							CmaCustomDefaultConfig.upNum = pttObj.getInt("upNum");
					}
				}
			}

			// SOS-broadcast
			if (jsonobject.has("SOS-broadcast")) {
				JSONObject sosObj = jsonobject.getJSONObject("SOS-broadcast");
				CmaCustomDefaultConfig.strActionSos = Utility.getJsonString(sosObj, "down");				//广播action
				CmaCustomDefaultConfig.strSosNumber = Utility.getJsonString(sosObj, "sos-number");
				// "wifi-restart" is read from the top-level object, not from sosObj, yet it is
				// only picked up when an SOS-broadcast section exists.
				CmaCustomDefaultConfig.strWifiControl = Utility.getJsonString(jsonobject, "wifi-restart");	//重启wifi
				DordetiaLog.d(TAG,"SET->SOS-broadcast");
			}

			// Sound_broadcast
			if (jsonobject.has("Sound-broadcast")) {
				CmaCustomDefaultConfig.strSoundPlay = Utility.getJsonString(jsonobject, "Sound-broadcast");
			}

			// auto_tackCall
			if (jsonobject.has("auto_tackCall")) {//自动应答
				CmaCustomDefaultConfig.auto_tackCall = Utility.getJsonString(
						jsonobject, "auto_tackCall");
			}
			// openMuteInAutoAudioCall：自动接听后是否静音
			if (jsonobject.has("openMuteInAutoAudioCall")) {
				CmaCustomDefaultConfig.openMuteInAutoAudioCall = Utility
						.getJsonString(jsonobject, "openMuteInAutoAudioCall");
			}

			// OpenGpioInAutoAudioCall;
			if (jsonobject.has("openGpioInAutoAudioCall")) {
				CmaCustomDefaultConfig.openGpioInAutoAudioCall = Utility
						.getJsonString(jsonobject, "openGpioInAutoAudioCall");
			}

			// apkConfigVersionName
			if (jsonobject.has("apkConfigVersionName")) {
				// This writes a static field of JsoaConst, not of CmaCustomDefaultConfig.
				JsoaConst.apkConfigVersionName = Utility.getJsonString(
						jsonobject, "apkConfigVersionName");
			}

			// The hash is taken over the raw text, so any edit, even to whitespace, re-applies the
			// preferences. For example, a second load of an identical file finds the same stored
			// hash and writes nothing.
			initSharedPreference(context, jsonobject, config.hashCode());
		} catch (Exception e) {
			// 配置中含账号密码，不输出原文
			DordetiaLog.d(TAG,"error while parse custom config file");
			e.printStackTrace();
		}
	}

	private void tryInitStringItem(JSONObject obj, String key, SharedPreferences.Editor editor){
		String value = Utility.getJsonString(obj, key);
		if (null != value){
			editor.putString(key, value);
		}
	}

	/**
	 * @return 1表是有效参数
	 */
	private int tryInitBooleanItem(JSONObject obj, String key, SharedPreferences.Editor editor){
		String value = Utility.getJsonString(obj, key);
		if (null != value){
			if ("false".equals(value)){
				editor.putBoolean(key, false);
				return 1;
			}
			if ("true".equals(value)){
				editor.putBoolean(key, true);
				return 1;
			}
		}
		return 0;
	}

	/**
	 * @param hashCode 如果想要重新作用一次cma_config.txt,需要修改与上次不同的hashCode
	 */
	private void initSharedPreference(Context context, JSONObject jobj, int hashCode) {
		SharedPreferences prefs = context.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// If the stored hash equals the current one, the method returns before any write. This
		// keeps values the user has changed since the last load of the same file.
		if (prefs.getInt("inited_hashcode", 0) == hashCode){
			return;//防止修改SharedPreference的值
		}
		DordetiaLog.d(TAG, "try init shared preference");
		JSONObject obj = Utility.getJsonObject(jobj, "Account-Info");
		if (null != obj) {
			tryInitStringItem(obj, "username", editor);// SIP帐号
			tryInitStringItem(obj, "password", editor);
			tryInitStringItem(obj, "server", editor);
			tryInitStringItem(obj, "port_config", editor);
			tryInitStringItem(obj, "org_port", editor);

		}
		obj = Utility.getJsonObject(jobj, "USER-Info");
		if (null != obj){   //Adhoc和4G账号
			tryInitStringItem(obj, "username_AdHoc", editor);
			tryInitStringItem(obj, "password_AdHoc", editor);
			tryInitStringItem(obj, "server_AdHoc", editor);

			tryInitStringItem(obj, "username_4g", editor);
			tryInitStringItem(obj, "password_4g", editor);
			tryInitStringItem(obj, "server_4g", editor);
		}
		
		// Each top-level key is tried first as a boolean and otherwise as a string. For example,
		// "auto_tackCall":"true" becomes boolean true, while "apkConfigVersionName":"1.2" stays a
		// string.
		Iterator<String> iter = jobj.keys();
		while (iter.hasNext()){
			String key = iter.next();
			int feedback = tryInitBooleanItem(jobj, key, editor);
			if (feedback == 0){
				tryInitStringItem(jobj, key, editor);
			}
		}
		// The new hash goes into the same commit as the values, so it is only saved together with
		// them.
		editor.putInt("inited_hashcode", hashCode);
		editor.commit();
	}
}
