package com.dordetia.jsoa.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.List;

/**
 * Wraps a single GATT connection. Call initialize, then connect; results arrive through
 * gattCallback. Listeners left null are skipped.
 */
public class BluetoothConnector {
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private String deviceAddress;

    private Context context;


    /** Connect监听 */
    public interface ConnectedListener {
        void onConnected(BluetoothGatt gatt);
    }

    /** disConnect监听 */
    public interface DisconnectedListener {
        void onDisconnected(BluetoothGatt gatt);
    }
    private ConnectedListener connectedListener;
    private DisconnectedListener disconnectedListener;

    public void setServicesListener(ServicesListener servicesListener) {
        this.servicesListener = servicesListener;
    }

    private ServicesListener servicesListener;

    /** service监听 */
    public interface ServicesListener {
        void onServicesDiscovered(BluetoothGatt gatt);
    }
    public void setCharacteristicListener(CharacteristicListener characteristicListener) {
        this.characteristicListener = characteristicListener;
    }

    private CharacteristicListener characteristicListener;

    /** CharacteristicListener监听 */
    public interface CharacteristicListener {
        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    // 实现BLE接口
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // 连接状态接口
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (connectedListener != null) {
                    connectedListener.onConnected(gatt);
                }
                DordetiaLog.i("Bluetooth","Connected to GATT server.");
                // Service discovery is requested on the stored connection, not the callback's
                // gatt. The log shows whether the request was queued.
                DordetiaLog.i("Bluetooth","Attempting to start service discovery:"+
                        bluetoothGatt.discoverServices());//结果通过onServicesDiscovered回调返回

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (disconnectedListener != null) {
                    disconnectedListener.onDisconnected(gatt);
                }
                DordetiaLog.i("Bluetooth","Disconnected from GATT server.");
            }
        }
        // 各项服务state接口
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A successful discovery with no listener set also lands in the warning log, then with
            // status 0.
            if (status == BluetoothGatt.GATT_SUCCESS && servicesListener != null) {
                servicesListener.onServicesDiscovered(gatt);
            } else {
                DordetiaLog.w("Bluetooth","onServicesDiscovered received: " + status);
            }
        }
        // read状态接口
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristicListener != null) {
                characteristicListener.onCharacteristicRead(gatt, characteristic, status);
            }
        }
        // changed接口
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
             if (characteristicListener != null) {
                 characteristicListener.onCharacteristicChanged(gatt, characteristic);
             }
        }
    };

    // 构造函数
    public BluetoothConnector(Context context) {
        this.context = context;
    }
    /** 1.
     * 初始化获得BluetoothAdapter
     * 初始化顺序：
     * Connector.initialize
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // The manager is cached across calls, but the adapter is fetched again on every call.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                DordetiaLog.e("Bluetooth","Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            DordetiaLog.e("Bluetooth","Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /** 2.
     * 连接一个蓝牙API接口Gatt Connect
     * 初始化顺序：
     * Connector.connect
     *
     * 通过给定deviceAdress，连接GATT server，结果在回调onConnectionStateChange中
     *
     * @param address The device address of the destination device.
     */
    public boolean connect(final String address) {
        // Requires a successful initialize first, otherwise this returns false.
        if (bluetoothAdapter == null || address == null) {
            DordetiaLog.w("Bluetooth","BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Previously connected device.  Try to reconnect.
        if (deviceAddress != null && address.equals(deviceAddress)
                && bluetoothGatt != null) {
            DordetiaLog.d("Bluetooth","Trying to use an existing mBluetoothGatt for connection.");
            return bluetoothGatt.connect() ? true : false;
        }

        // Android throws IllegalArgumentException here for a malformed address string.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            DordetiaLog.w("Bluetooth","Device not found.  Unable to connect.");
            return false;
        }

        close();
        // 这里开始建立连接，需要传入Callback
        bluetoothGatt = device.connectGatt(context, false, gattCallback);
        DordetiaLog.d("Bluetooth","Trying to create a new connection.");
        // Cached only after connectGatt, so the next call with this address takes the reuse
        // branch.
        deviceAddress = address; //创建连接时，缓存下该device的address
        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            DordetiaLog.w("Bluetooth","BluetoothAdapter not initialized");
            return;
        }
        // The gatt object is kept, so a later connect for the same address can reuse it. Only
        // close releases it.
        bluetoothGatt.disconnect();
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void close() {
        // Once closed, the gatt is null, so the next connect builds a new connection even for the
        // cached address.
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * 读取给定的BLE属性，结果通过onCharacteristicRead()回调返回
     *
     * @param characteristic The characteristic to read from.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            DordetiaLog.w("Bluetooth","BluetoothAdapter not initialized");
            return;
        }
        // The result arrives in onCharacteristicRead and goes on to characteristicListener.
        bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled If true, enable notification.  False otherwise.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            DordetiaLog.w("Bluetooth","BluetoothAdapter not initialized");
            return;
        }
        // Only registers local delivery of onCharacteristicChanged. The device's notification
        // descriptor is not written here.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

    /**
     * Write information to the device on a given characteristic.
     *
     * @param characteristic Characteristic to write on the device.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Unlike the other operations, there is no guard: calling before connect or after close
        // throws NullPointerException.
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This should be
     * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getServices() {
        // Returns null when not connected. The list is empty until discovery has completed.
        if (bluetoothGatt == null) return null;
        return bluetoothGatt.getServices();
    }

}
