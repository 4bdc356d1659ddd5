/*
 * Implements SipPhone.SipPhoneConfig by writing camera, video size and bitrate settings into
 * shared preferences. Each setter gets its context through
 * SipSessionService2.getExistingInstance(), so that instance must exist when a setter is called.
 */
package com.dordetia.sip.implement;

import android.content.SharedPreferences;

import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.sip.lib.SipPhone;

/** sip配置接口的实现类
 */
public class SipPhoneConfigImpl implements SipPhone.SipPhoneConfig {

	/**
	 * Each setter stores one value as text in "com.dordetia.jsoa_preferences". commit() writes it
	 * synchronously before returning.
	 */
	@Override
	public void setCameraId(int cameraId) {
		
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences app = SipSessionService2
				.getExistingInstance().getContext()
				.getSharedPreferences("com.dordetia.jsoa_preferences", 0);
		SharedPreferences.Editor edit = app.edit();
		edit.putString("cameraChoose", "" + cameraId);
		edit.commit();
	}

	@Override
	public void setVideoSize(int width, int height) {
		SharedPreferences app = SipSessionService2
				.getExistingInstance().getContext()
				.getSharedPreferences("com.dordetia.jsoa_preferences", 0);
		SharedPreferences.Editor edit = app.edit();
		// Stored as "WIDTHxHEIGHT" under "powerSetting", e.g. 640 and 480 give "640x480".
		edit.putString("powerSetting", width + "x" + height);
		edit.commit();
		
	}

	@Override
	public void setVideoBitrate(int bitrate) {
		
		SharedPreferences app = SipSessionService2
				.getExistingInstance().getContext()
				.getSharedPreferences("com.dordetia.jsoa_preferences", 0);
		SharedPreferences.Editor edit = app.edit();
		// The bitrate is stored as decimal text under "bitSetting".
		edit.putString("bitSetting", "" + bitrate);
		edit.commit();
	}

	
}
