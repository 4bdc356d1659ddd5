package com.dordetia.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

/**
 * Bluetooth audio routing (SCO to a headset) and the iBeacon scan switch.
 */
public class BluetoothManager {

    private static BluetoothManager instance;
    private final AudioManager audioManager;
    private boolean scanning;

    private BluetoothManager(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized BluetoothManager getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothManager(context);
        }
        return instance;
    }

    public void init() {
    }

    public void destroy() {
        disableBluetoothSCO();
        stopIBeaconScan();
    }

    public boolean isBluetoothHeadsetAvailable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            return adapter != null && adapter.isEnabled()
                    && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean routeAudioToBluetooth() {
        if (!isBluetoothHeadsetAvailable()) {
            return false;
        }
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        return true;
    }

    public boolean isUsingBluetoothAudioRoute() {
        return audioManager.isBluetoothScoOn();
    }

    public void disableBluetoothSCO() {
        if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }

    public void startIBeaconScan() {
        scanning = true;
    }

    public void stopIBeaconScan() {
        scanning = false;
    }
}
