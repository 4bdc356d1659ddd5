// Stand-in for com.serenegiant.storage.FileHelper of the recording library (not served by a registry): getCaptureFile only.
package com.serenegiant.storage;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileHelper {
    private static final String DIR_NAME = "Capture";

    /**
     * A new file named by the current time under the public directory of this type, or null when
     * that directory cannot be written.
     */
    public static File getCaptureFile(String type, String ext) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(type), DIR_NAME);
        dir.mkdirs();
        if (!dir.canWrite()) {
            return null;
        }
        return new File(dir, new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(new Date()) + ext);
    }
}
