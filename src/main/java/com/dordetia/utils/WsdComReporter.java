package com.dordetia.utils;

import android.content.Context;

/**
 * 温湿度串口上报: reads the temperature/humidity sensor on its serial port (prefs wsdComName,
 * wsdComBitrate) and sends each reading to wsdConsoleNumber as "$$5680:{...}".
 */
public class WsdComReporter {

    public WsdComReporter(Context context) {
        new SerialConsoleReporter("WsdComReporter", "wsdComName", "wsdComBitrate", "wsdConsoleNumber",
                "$$5680:");
    }
}
