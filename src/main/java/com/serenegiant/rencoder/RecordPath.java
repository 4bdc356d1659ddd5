package com.serenegiant.rencoder;

import android.content.SharedPreferences;
import android.os.Environment;

import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.serenegiant.storage.FileHelper;

public class RecordPath {
    /**
     * Stays empty until updatePath(true) runs.
     */
    private String path = "";

    public boolean tryUpdatePath() {
        return updatePath(false);
    }

    public boolean updatePath(boolean hasWritePermission) {
        if (hasWritePermission) {
            path = buildFilePath();
            return true;
        }
        return false;
    }

    public String getPath() {
        return path;
    }


    private String buildFilePath() {
        String suffix = "";
        try {
            SharedPreferences sharedPreferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
            // A missing preference counts as encrypted, and then "secret.mp4" follows the ".mp4"
            // name, e.g. "x.mp4secret.mp4".
            if (sharedPreferences.getBoolean("isEncrypt", true)) {
                suffix = "secret.mp4";
            } else {
                suffix = "";
            }
            return FileHelper.getCaptureFile(Environment.DIRECTORY_MOVIES, ".mp4").toString() + suffix;
        } catch (NullPointerException e) {
            throw new RuntimeException("This app has no permission of writing external storage");
        }
    }
}
