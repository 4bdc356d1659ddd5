/*
 * Guards each Bluetooth operation behind a Version2.isApiAtLeast(11) check, so BluetoothManager is
 * only reached when that check passes. Otherwise the call writes a verbose log line and does
 * nothing else. Every method is static, fetches the manager through
 * BluetoothManager.getInstance(context) on each call, and keeps no state beyond the log tag.
 */
package com.dordetia.utils;

import android.content.Context;

import com.dordetia.bluetooth.Version2;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * BluetoothManager调用类
 */
public class BluetoothManagerControl {
	
	private static String TAG = "BluetoothManagerControl";
	
	public static void initBluetooth(Context context) {
		if (Version2.isApiAtLeast(11)) {
			BluetoothManager.getInstance(context).init();
		}else {
			DordetiaLog.v(TAG, "versio below Version.API11_HONEYCOMB_30");
		}
		
	}
	
	public static void destroy(Context context) {
		if (Version2.isApiAtLeast(11)) {
			BluetoothManager.getInstance(context).destroy();
		}else {
			DordetiaLog.v(TAG, "versio below Version.API11_HONEYCOMB_30");
		}
	}
	
	/**
	 * A false result means either the version check failed or the manager itself returned false,
	 * so callers cannot tell the two cases apart.
	 */
	public static boolean routeAudioToBluetooth(Context context) {
		if (Version2.isApiAtLeast(11)) {
			return BluetoothManager.getInstance(context).routeAudioToBluetooth();
		}else {
			DordetiaLog.v(TAG, "versio below Version.API11_HONEYCOMB_30");
		}
		return false;
	}
	
	/**
	 * On the fallback path this reports false, so callers see no Bluetooth route rather than an
	 * error.
	 */
	public static boolean isUsingBluetoothAudioRoute(Context context) {
		if (Version2.isApiAtLeast(11)) {
			return BluetoothManager.getInstance(context).isUsingBluetoothAudioRoute();
		}else {
			DordetiaLog.v(TAG, "versio below Version.API11_HONEYCOMB_30");
		}
		return false;
	}
	
	public static boolean isBluetoothHeadsetAvailable(Context context) {
		if (Version2.isApiAtLeast(11)) {
			return BluetoothManager.getInstance(context).isBluetoothHeadsetAvailable();
		}else {
			DordetiaLog.v(TAG, "versio below Version.API11_HONEYCOMB_30");
		}
		return false;
	}
	
	public static void disableBluetoothSCO(Context context) {
		if (Version2.isApiAtLeast(11)) {
			BluetoothManager.getInstance(context).disableBluetoothSCO();
		}else {
			DordetiaLog.v(TAG, "versio below Version.API11_HONEYCOMB_30");
		}
	}
	
	/**
	 * When the version check fails no scan is started, and the matching stopIBeaconScan call on
	 * the same device also only logs.
	 */
	public static void startIBeaconScan(Context context) {
		if (Version2.isApiAtLeast(11)) {
			BluetoothManager.getInstance(context).startIBeaconScan();
		}else {
			DordetiaLog.v(TAG, "versio below Version.API11_HONEYCOMB_30");
		}
	}
	
	public static void stopIBeaconScan(Context context) {
		if (Version2.isApiAtLeast(11)) {
			BluetoothManager.getInstance(context).stopIBeaconScan();
		}else {
			DordetiaLog.v(TAG, "versio below Version.API11_HONEYCOMB_30");
		}
	}

}
