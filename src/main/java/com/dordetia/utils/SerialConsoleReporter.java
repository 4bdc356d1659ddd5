package com.dordetia.utils;

import android.content.SharedPreferences;

import com.dordetia.jsoa.gps.ComBean;
import com.dordetia.jsoa.gps.SerialHelper;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import org.json.JSONObject;

/**
 * A sensor on a serial port (port and bit rate in prefs) that sends JSON readings "{...}"; each
 * complete reading goes by SMS, as head + JSON, to the console numbers of a pref (comma-separated).
 */
class SerialConsoleReporter extends SerialHelper {
	private final String tag;
	private final String head;
	private final String consolePref;
	private final SharedPreferences sp;
	private final StringBuilder pending = new StringBuilder();

	SerialConsoleReporter(String tag, String comPref, String bitratePref, String consolePref, String head) {
		this.tag = tag;
		this.head = head;
		this.consolePref = consolePref;
		sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		setPort(sp.getString(comPref, ""));
		setBaudRate(Integer.parseInt(sp.getString(bitratePref, "9600")));
		try {
			open();
			DordetiaLog.d(tag, "serial port open");
		} catch (Exception e) {
			DordetiaLog.e(tag, "打开串口失败:" + e);
		}
	}

	@Override
	protected void onDataReceived(ComBean comRecData) {
		pending.append(new String(comRecData.bRec));
		int end;
		while ((end = pending.indexOf("}")) >= 0) {
			int start = pending.indexOf("{");
			String reading = start >= 0 && start < end ? pending.substring(start, end + 1) : null;
			pending.delete(0, end + 1);
			try {
				if (reading != null) {
					report(head + new JSONObject(reading).toString());
				}
			} catch (Exception e) {
				DordetiaLog.e(tag, "bad reading " + reading);
			}
		}
	}

	private void report(String packet) {
		for (String number : sp.getString(consolePref, "").split(",")) {
			if (number.trim().isEmpty()) {
				continue;
			}
			CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendSms(number.trim(), "cmt/np", packet);
		}
	}
}
