/*
 * Passes BLE scan results and scan failures from the platform ScanCallback on to one settable
 * listener, and drops them while none is set.
 */
package com.dordetia.jsoa.bluetooth;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

public class BleScanCallback extends ScanCallback {
    /** 扫描回调 */
 public  interface ScanListener {
        void onScanResult(int callbackType,  ScanResult result);
        void onScanFailed(int errorCode);
    }
    /**
     * Each setListener call replaces this; setting null stops forwarding.
     */
    private  ScanListener listener;
    public void setListener(ScanListener listener) {
        this.listener = listener;
    }
    @Override
    public void onScanResult(int callbackType,   ScanResult result) {
        if (listener != null) {
            listener.onScanResult(callbackType, result);
        }
    }
    @Override
    public void onScanFailed(int errorCode) {
        // The base class handles the failure before the listener hears of it.
        super.onScanFailed(errorCode);
        if (listener != null) {
            listener.onScanFailed(errorCode);
        }
    }
}
