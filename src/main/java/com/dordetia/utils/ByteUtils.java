package com.dordetia.utils;

/**
 * 字节工具：十六进制字符串与iBeacon距离估算
 */
public class ByteUtils {

    public static String bytesToHexString(byte[] src) {
        StringBuilder sb = new StringBuilder();
        if (src == null) {
            return null;
        }
        for (byte b : src) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * 按txPower(1米处的信号强度)与rssi估算距离，单位米
     */
    public static double calculateDistance(int txPower, int rssi) {
        if (rssi == 0) {
            return -1.0;
        }
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }
}
