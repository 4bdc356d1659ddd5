package com.dordetia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.Surface;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Small helpers used across the app.
 */
public class Utility {

    public interface PingCallback {
        void onPingResult(Boolean isContinue);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Display rotation (Surface.ROTATION_*) in degrees. */
    public static int rotationToAngle(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The key's value as text, or null when the key is absent. */
    public static String getJsonString(JSONObject obj, String key) {
        if (obj == null || !obj.has(key) || obj.isNull(key)) {
            return null;
        }
        return obj.optString(key);
    }

    /** The key's object, or null when it is absent or not an object. */
    public static JSONObject getJsonObject(JSONObject obj, String key) {
        if (obj == null) {
            return null;
        }
        return obj.optJSONObject(key);
    }

    /** Asks off the caller's thread whether the host answers within 3 s. */
    public static void pingServerIpRes(final String host, final PingCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reachable;
                try {
                    reachable = InetAddress.getByName(host).isReachable(3000);
                } catch (IOException e) {
                    reachable = false;
                }
                callback.onPingResult(reachable);
            }
        }).start();
    }

    /** Copies a raw resource to destPath unless that file already exists. */
    public static void copyIfNotExist(Context context, int rawResId, String destPath) throws IOException {
        File dest = new File(destPath);
        if (dest.exists()) {
            return;
        }
        InputStream in = context.getResources().openRawResource(rawResId);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** The groups of two ";"-separated "name,num" lists, first those of a, each once. */
    public static ArrayList<String> merge(String a, String b) {
        ArrayList<String> list = new ArrayList<>();
        for (String s : (a + ";" + b).split(";")) {
            if (!s.trim().isEmpty() && !list.contains(s)) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Notes the device's cameras for the video screens: the "cameraNum" preference that
     * VideoActivityManager reads to show the camera switch.
     */
    public static void listResolution(Activity activity) {
        activity.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE).edit()
                .putInt("cameraNum", Camera.getNumberOfCameras()).apply();
    }
}
