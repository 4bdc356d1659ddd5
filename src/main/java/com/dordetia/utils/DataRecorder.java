package com.dordetia.utils;

import android.content.Context;

/**
 * 数据记录仪: reads the data recorder on its serial port (prefs dataRecordComName,
 * dataRecordComBitrate) and sends each reading to dataRecordConsoleNumber as "$$5681:{...}", the
 * message the PTT key's smoke switch also sends there.
 */
public class DataRecorder {

    public DataRecorder(Context context) {
        new SerialConsoleReporter("DataRecorder", "dataRecordComName", "dataRecordComBitrate",
                "dataRecordConsoleNumber", "$$5681:");
    }
}
