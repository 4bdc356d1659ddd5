package com.prinora.hk.monitor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prinora.hk.monitor.app.AppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs an action once the permissions are granted: at once when they already are, otherwise after
 * the request made through the current activity is answered with every permission granted; with
 * no activity registered there is none to ask, and the action does not run.
 */
public class PermissionUtils {
    public static String[] monitorPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    public static String[] monitorPermissionsAPI33 = {Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO};

    private static int nextRequestCode = 0x4B00;
    private static int pendingRequestCode = -1;
    private static OnGranted pending;

    public interface OnGranted {
        void onGranted();
    }

    public static void checkSelfPermission(OnGranted onGranted, String... permissions) {
        Activity activity = AppManager.getAppManager().currentActivity();
        if (activity == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onGranted.onGranted();
            return;
        }
        pending = onGranted;
        pendingRequestCode = nextRequestCode++;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), pendingRequestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != pendingRequestCode || pending == null) {
            return;
        }
        OnGranted onGranted = pending;
        pending = null;
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        onGranted.onGranted();
    }
}
