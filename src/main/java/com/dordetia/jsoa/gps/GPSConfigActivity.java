package com.dordetia.jsoa.gps;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.dordetia.jsoa.R;

/**
 * GPS设置界面，逻辑在GPSActivityCompany
 */
public class GPSConfigActivity extends PreferenceFragment {
	private GPSActivityCompany company;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("com.dordetia.jsoa_preferences");
		addPreferencesFromResource(R.xml.gps_config);
		company = new GPSActivityCompany(this);
		company.initUi();
		GPSMessengerService.getInstance().setClientUpdateAction(company);
	}

	@Override
	public void onDestroy() {
		GPSMessengerService.getInstance().cleanClientUpdateAction();
		company.unregisterSpListener();
		super.onDestroy();
	}
}
