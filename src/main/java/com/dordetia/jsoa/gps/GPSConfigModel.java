package com.dordetia.jsoa.gps;

public class GPSConfigModel {
	public String sendTo;
	public int timeSpace;
	public String terminalType;
	public String terminalAddress;
	public String type;

	private static GPSConfigModel mInstance;

	private GPSConfigModel() {

	}

	public static GPSConfigModel getInstance() {
		if (mInstance == null) {
			mInstance = new GPSConfigModel();
		}
		return mInstance;
	}

}
