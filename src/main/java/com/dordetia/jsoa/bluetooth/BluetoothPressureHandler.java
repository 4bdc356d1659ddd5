/*
 * Runs the BLE side of a pressure-reporting service owned by a BluetoothServer. It scans for one
 * configured device address, connects through BluetoothConnector, enables notifications on one
 * data characteristic, and turns the notified JSON packets into a text message sent to configured
 * numbers. Notified bytes collect in a buffer until a chunk containing a closing brace arrives;
 * the reading is then adjusted by a stored base pressure and kept as pendingPacket. A timer posts
 * two kinds of message to messageHandler: one sends and clears pendingPacket, the other restarts
 * scanning while nothing is pending. onStartCommand must run first, because it sets prefs,
 * uiHandler, bluetoothAdapter and connector.
 */
package com.dordetia.jsoa.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.StringUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BluetoothPressureHandler  {

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothConnector connector;
    private boolean scanning;
    /**
     * Created in onStartCommand on the calling thread's looper; used to stop scans and issue
     * characteristic reads after a delay.
     */
    private Handler uiHandler;
    /**
     * Supplies the application context used for system services and the package manager.
     */
    private BluetoothServer server;

    /** ServicesListener回调 */
    private BluetoothConnector.ServicesListener servicesCallback = new BluetoothConnector.ServicesListener() {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt) {
            // Takes the service list from the connector's own GATT handle.
            handleServices(connector.getServices());//处理services列表
        }
    };
    /** CharacteristicListener回调 */
    private BluetoothConnector.CharacteristicListener characteristicCallback = new BluetoothConnector.CharacteristicListener() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                          int status) {
            // A successful read is only logged; its value goes no further.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DordetiaLog.e("Bluetooth","onCharRead " + gatt.getDevice().getName()
                        + " read "
                        + characteristic.getUuid().toString()
                        + " -> "
                        + new String(characteristic.getValue()));

            }
        }
        // Holds the bytes of one packet across notifications; it has 64 bytes in total, so a
        // packet that outgrows it throws BufferOverflowException, and the catch below answers that
        // by clearing the buffer.
        ByteBuffer buffer = ByteBuffer.allocate(64);
        @Override
        public void onCharacteristicChanged(
                BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
            //这里把characteristic取出，写到buffer中，当取到}时再写入字符串写到全局变量中
            //可能出现相邻的两个包的内容在同一个包中，待处理！！！
            DordetiaLog.e("device.name:"+gatt.getDevice().getName()+",value:"+new String(characteristic.getValue()),"Bluetooth");
            try {
                buffer.put(characteristic.getValue());
                if (new String(characteristic.getValue()).contains("}")){//收到一条完整的消息，设置全局变量
                    // The string is built from the whole 64-byte backing array, not only the bytes
                    // written so far.
                    String result = new String(buffer.array());
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("P")){
                        // Static, so the last raw reading before any base adjustment stays
                        // readable from outside.
                        currentPressure = jsonObject.getDouble("P");
                        // A base of 0.0 counts as unset, and P is then dropped from the packet.
                        // Example: base 2.0 and reading 2.5 give 0.5, which is passed to
                        // StringUtil.sub.
                        if (0.0f != prefs.getFloat("basePressure", 0.0f)){
                            double result1 = currentPressure - (double)prefs.getFloat("basePressure",0.0f);
                            // Small negatives above -0.01 become 0, so noise just under the base
                            // never shows as negative: -0.005 becomes 0, while -0.02 stays.
                            if (result1 > -0.01 && result1 < 0){
                                result1 = 0;
                            }
                            String res = StringUtil.sub("0.0", result1);
                            jsonObject.put("P", res);
                        }else {
                            jsonObject.remove("P");//删除掉压力的数据项
                        }

                    }
                    // Quotes are stripped, so {"P":"0.5"} goes out as $$5679{P:0.5}; a newer
                    // packet overwrites one that has not been sent yet.
                    pendingPacket = "$$5679"+jsonObject.toString().replace("\"","");
                    ((Buffer) buffer).clear();
                }
                } catch (Exception e) {
                ((Buffer) buffer).clear();
                e.printStackTrace();
            }
        }
    };

    /**
     * Holds at most one unsent packet; null means nothing to send, which also allows scanning to
     * restart.
     */
    private static String pendingPacket = null; //$$5679 + 数据
    public static double currentPressure = 0.0;
    private SharedPreferences prefs;
    //定时器，定时发送数据和重新扫描
    private Timer timer = new Timer(true);
    //把待发送的数据以短消息发给bluetoothConsoleNumber中的号码，或在无数据时重新扫描
    private Handler messageHandler = new Handler(){
        // what 1 comes from SmsSendTask and what 2 from ScanRestartTask; both are handled on the
        // looper of the thread that built this object.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (null != pendingPacket) {
                    // A comma marks a list: "111, 222" sends to 111 and to 222 after trimming,
                    // while a value without a comma is used whole as one number.
                    if (prefs.getString("bluetoothConsoleNumber", "").contains(",")){
                        String[] mobileNums = prefs.getString("bluetoothConsoleNumber", "").split(",");
                        for (int i=0; i<mobileNums.length; i++)
                            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendSms(mobileNums[i].trim(), "cmt/np", pendingPacket);
                    }else
                        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendSms(prefs.getString("bluetoothConsoleNumber", ""), "cmt/np", pendingPacket);
                    // Cleared after sending, so each packet goes out once and the next what-2
                    // message may restart scanning.
                    pendingPacket = null;
                }
            } else if (msg.what == 2) {
                // Scanning restarts only while no packet waits to be sent.
                if (null == pendingPacket)
                    setScanning(true); //重新扫描
            }
        }
    };

    public BluetoothPressureHandler(BluetoothServer server) {
        this.server = server;
    }

    /** 1.on command start
     * 初始化蓝牙连接
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        // uiHandler and prefs must exist before setScanning and the timers below use them.
        uiHandler = new Handler();
        prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        // Missing LE support is only logged, and startup carries on.
        if (!server.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            DordetiaLog.e("Bluetooth","ble_not_supported");
        }
        final BluetoothManager bluetoothManager =
                (BluetoothManager) server.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();     // 初始化 Bluetooth adapter.
        // Without an adapter this returns 0 and schedules nothing.
        if (bluetoothAdapter == null) {
            DordetiaLog.e("Bluetooth","error_bluetooth_not_supported");
            return 0;
        }
        bluetoothAdapter.enable();
        connector = new BluetoothConnector(server.getApplicationContext());
        // A failed initialize is only logged; the connector is still used afterwards.
        if (!connector.initialize()) {// 同步调用获得initialize的结果
            DordetiaLog.e("Bluetooth","Unable to initialize Bluetooth");
        }

        connector.setServicesListener(servicesCallback);//注册ServicesListener回调
        connector.setCharacteristicListener(characteristicCallback);//注册CharacteristicListener回调

        setScanning(true);//调用scan
        // The send period comes from the bluetoothTimeSpace setting in ms, default 5000, and a
        // non-numeric value throws NumberFormatException here. Scan restarts are checked every
        // 10000 ms, the same as the scan window in setScanning, and both tasks first run at once.
        timer.schedule(new SmsSendTask(), 0, Integer.parseInt(prefs.getString("bluetoothTimeSpace", "5000")));
        timer.schedule(new ScanRestartTask(),0,10000);
        return Service.START_STICKY;
    }

    /**
     * Timer tasks run on the timer thread, so they only post messages and leave the work to
     * messageHandler.
     */
    class SmsSendTask extends TimerTask {
        public void run() {
            Message message = new Message();
            message.what = 1;
            messageHandler.sendMessage(message);
        }
    }
    class ScanRestartTask extends TimerTask {
        public void run() {
            Message message = new Message();
            message.what = 2;
            messageHandler.sendMessage(message);
        }
    }
    /** 2.
     * 扫描Callback：onLeScan
     * 扫描结果回调LeScanCallback,扫描到设备、取到device后调用connect
     */
    private BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // The address must match bluetoothDevicePAE exactly; with no address
                    // configured, the empty default never matches. connect reuses the existing
                    // GATT handle when the same address is seen again.
                    if (device.getAddress().equals(prefs.getString("bluetoothDevicePAE", ""))) {//只连接配置中指定地址的设备
                        connector.connect(device.getAddress());//这里进行连接
                    }
                }
            };

    /**
     * 2.
     * 扫描
     * 在触发startLeScan在触发onLeScan开始
     * @param enable
     */
    private void setScanning(boolean enable) {
        if (enable) {
            // 10秒后停止
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            }, 10000);

            scanning = true;
            bluetoothAdapter.startLeScan(leScanCallback);//扫描设备，回调onLeScan
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }


    /**
     * 3.
     * 处理service
     *
     * @param services A list of gatt device services.
     */
    private void handleServices(List<BluetoothGattService> services) {

        // 遍历所有的service，拿到service，开始处理service
        if (services == null) return;

        for (BluetoothGattService service : services) {

            service.getType();
            DordetiaLog.v("Bluetooth", "-->includedServices size:" + service.getIncludedServices().size());
            DordetiaLog.v("Bluetooth", "-->service uuid:" + service.getUuid());

            // 再取该service下面的所有char
            List<BluetoothGattCharacteristic> chars = service.getCharacteristics();

            // 处理获得的char
            for (BluetoothGattCharacteristic chara : chars) {
                DordetiaLog.v("Bluetooth","---->char uuid:"+chara.getUuid());

                chara.getPermissions();

                chara.getProperties();

                // Only logs whatever value is cached locally for this characteristic.
                byte[] data = chara.getValue();
                if (data != null && data.length > 0) {
                    String dataVal = new String(data);
                    DordetiaLog.v("Bluetooth","---->char value:"+dataVal);

                }

                // 找到数据通道后开启通知并读写
                String characteristicUuid = chara.getUuid().toString();
                // The UUID is the 16-bit FFE1 in the standard base-UUID form; only this
                // characteristic gets notifications, a write and a delayed read.
                if (characteristicUuid.equals("0000ffe1-0000-1000-8000-00805f9b34fb")) {
                    // The 500 ms delay makes the read go out after the notification enable and the
                    // write issued just below.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connector.readCharacteristic(chara);
                        }
                    }, 500);
                    connector.setCharacteristicNotification(chara, true);
                    chara.setValue("send data->");
                    connector.writeCharacteristic(chara);
                }

                List<BluetoothGattDescriptor> descriptors = chara.getDescriptors();
                // Descriptors are only logged; none are written.
                for (BluetoothGattDescriptor beDescriptor : descriptors) {
                    DordetiaLog.v("Bluetooth","-------->desc uuid:"+beDescriptor.getUuid());

                    beDescriptor.getPermissions();

                    byte[] beValue = beDescriptor.getValue();
                    if (beValue != null && beValue.length > 0) {
                        String dataVal = new String(beValue);
                        DordetiaLog.v("Bluetooth","-------->desc value:"+dataVal);
                    }
                }

            }
        }
    }
    /** 2.
     * 断开连接
     */
    public void stop() {
        // Needs onStartCommand to have run, since it uses bluetoothAdapter, connector and timer.
        // After timer.cancel this instance's timer cannot schedule again, so onStartCommand would
        // throw on reuse.
        setScanning(false);
        connector.disconnect();
        connector.close();
        timer.cancel();
    }

    public void onMessage (Message msg){
    }
}
