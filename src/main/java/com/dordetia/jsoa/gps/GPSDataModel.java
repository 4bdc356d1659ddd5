package com.dordetia.jsoa.gps;

public class GPSDataModel {
	public byte[] data;
	public int len;
	public double lon, lat;
	public double height;
	public String time;

	private static GPSDataModel mInstance;

	private GPSDataModel() {

	}

	public static GPSDataModel getInstance() {
		if (mInstance == null) {
			mInstance = new GPSDataModel();
		}
		return mInstance;
	}
	
}
