package com.dordetia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.Surface;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipAnalysisResolution;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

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
     * VideoActivityManager reads to show the camera switch, and the resolution table
     * (JsoaGlobalVar.hardPath) with each camera's preview sizes, their SPS/PPS "-1" until the
     * capture screen's resolution test measures them; sizes already in the table are kept.
     */
    public static void listResolution(Activity activity) {
        int cameraNum = Camera.getNumberOfCameras();
        activity.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE).edit()
                .putInt("cameraNum", cameraNum).apply();
        try {
            String json = SipAnalysisResolution.getJsonString(JsoaGlobalVar.hardPath);
            JSONObject table = json.isEmpty() ? new JSONObject() : new JSONObject(json);
            table.put("cameraNum", "" + cameraNum);
            for (int i = 0; i < cameraNum; i++) {
                Camera camera = Camera.open(i);
                List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
                camera.release();
                JSONObject entry = table.has("camera" + i) ? table.getJSONObject("camera" + i) : new JSONObject();
                for (Camera.Size size : sizes) {
                    if (!entry.has(size.width + "x" + size.height)) {
                        entry.put(size.width + "x" + size.height, new JSONObject().put("sps", "-1").put("pps", "-1"));
                    }
                }
                table.put("camera" + i, entry);
            }
            FileRwUtils.saveFileContent(JsoaGlobalVar.hardPath, table.toString());
        } catch (Exception e) {
            DordetiaLog.e("Utility", "listResolution: " + e);
        }
    }
}
