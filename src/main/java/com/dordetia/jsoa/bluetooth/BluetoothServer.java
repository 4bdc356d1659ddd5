package com.dordetia.jsoa.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that runs the Bluetooth pressure sensor link (BluetoothPressureHandler).
 */
public class BluetoothServer extends Service {

    private BluetoothPressureHandler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new BluetoothPressureHandler(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return handler.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        handler.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
