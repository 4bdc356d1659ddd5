/*
 * Builds a movie capture file path and keeps it for later reads, but only when the app holds
 * external-storage write permission. When permission is missing, the stored path is left as it
 * was.
 */
package com.serenegiant.rencoder;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.serenegiant.storage.FileHelper;

public class RecordPath {
    /**
     * Stays empty until the first granted update, so getPath returns "" before then.
     */
    private String path = "";

    public boolean tryUpdatePath() {
        return updatePath(CmaSipPhoneHelper.getInstance().getContext().checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public boolean updatePath(boolean hasWritePermission) {
        if (hasWritePermission) {
            path = buildFilePath();
            return true;
        }
        // The earlier path is kept rather than cleared.
        return false;
    }

    public String getPath() {
        return path;
    }


    private String buildFilePath() {
        String suffix = "";
        try {
            SharedPreferences sharedPreferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
            // A missing preference counts as encrypted, and then the name ends in "secret.mp4".
            if (sharedPreferences.getBoolean("isEncrypt", true)) {
                suffix = "secret.mp4";
            } else {
                suffix = ".mp4";
            }
            return FileHelper.getCaptureFile(Environment.DIRECTORY_MOVIES, suffix).toString();
        } catch (NullPointerException e) {
            throw new RuntimeException("This app has no permission of writing external storage");
        }
    }
}
