package com.dordetia.jsoa.gps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.dordetia.jsoa.R;
import com.dordetia.jsoa.framework.Action;

public class GPSActivityCompany implements
		SharedPreferences.OnSharedPreferenceChangeListener, Action {
	private static final String TAG = "GPSActivityCompany";
	private Preference pf_gps;
	private EditTextPreference et_timespace, et_sendto;
	private SharedPreferences sp;
	private GPSConfigActivity gpsConfigActivity;
	private GPSDataModel gpsDataModel;
	private GPSConfigActivity mContext;
	private String lonStr,latStr;
	
	public GPSActivityCompany(GPSConfigActivity gpsConfigActivity) {
		this.mContext = gpsConfigActivity;
		this.gpsConfigActivity = gpsConfigActivity;
		gpsDataModel = GPSDataModel.getInstance();
		lonStr=gpsConfigActivity.getString(R.string.lon);
		latStr=gpsConfigActivity.getString(R.string.lat);
	}
	
	public void initUi(){
		initializeAllComponent();
	}

	private void initializeAllComponent() {
		pf_gps = (Preference) gpsConfigActivity.getPreferenceScreen()
				.findPreference("gps");
		et_timespace = (EditTextPreference) gpsConfigActivity
				.getPreferenceScreen().findPreference("gpstimespace");
		et_sendto = (EditTextPreference) gpsConfigActivity
				.getPreferenceScreen().findPreference("sendto");
		sp = gpsConfigActivity.getActivity().getSharedPreferences(
				"com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
		loadConfig();
		gpsConfigActivity.getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	private void updateGPSTextView() {
		GPSLog.d(TAG, "当前经度：" + gpsDataModel.lon);
		GPSLog.d(TAG, "当前纬度：" + gpsDataModel.lat);
		pf_gps.setSummary(lonStr+"：" + gpsDataModel.lon + "\n"
				+ latStr+"：" + gpsDataModel.lat);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// reset the interval to the default when it is not a number
		try {
			Integer.parseInt( sp.getString("gpstimespace", "5"));
		} catch (Exception e) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("gpstimespace", "5");
			editor.commit();
		}

		loadConfig();
		// what 10: GPS configuration changed
		Message message = Message
				.obtain(null, 10);
		GPSMessengerService.instance.sendMessageToSelf(message);
	}

	private void loadConfig() {
		pf_gps.setSummary(lonStr+"：" + gpsDataModel.lon + "\n"
				+ latStr+"：" + gpsDataModel.lat);
		et_sendto.setSummary(sp.getString("sendto", "90001"));
		et_timespace.setSummary(sp.getString("gpstimespace", "5"));
	}

	protected void unregisterSpListener() {
		gpsConfigActivity.getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void run(Object result) {
		GPSLog.d(TAG, "客户端接到服务端发来的消息");
		mContext.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateGPSTextView();
			}
		});

	}
}
