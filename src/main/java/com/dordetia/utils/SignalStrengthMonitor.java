package com.dordetia.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.dordetia.sip.lib.CmaSipPhoneHelper;

/**
 * Reports the Wi-Fi signal level (0-4; -1 without Wi-Fi) to the phone listeners.
 */
public class SignalStrengthMonitor {

    private static final SignalStrengthMonitor instance = new SignalStrengthMonitor();

    public static SignalStrengthMonitor getInstance() {
        return instance;
    }

    public void requestStrength() {
        Context context = CmaSipPhoneHelper.getInstance().getContext();
        int level = -1;
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && wifi.isWifiEnabled() && wifi.getConnectionInfo() != null) {
            level = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
        }
        CmaSipPhoneHelper.getInstance().getGlobalListener().onWifiAndGSMResult(level);
    }
}
