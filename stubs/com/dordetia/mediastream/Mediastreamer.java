// Stand-in for the native mediastreamer library (com.dordetia.mediastream.Mediastreamer, JNI): no media engine here; it keeps each handle's arguments and opens the camera they name.
package com.dordetia.mediastream;

import android.hardware.Camera;

import com.dordetia.mediastream.video.capture.AndroidVideoApi9JniWrapper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Mediastreamer {
    private static int flags = -1;
    private static int nextHandle = 1;
    private static final Map<Integer, List<String>> args = new ConcurrentHashMap<Integer, List<String>>();

    public static void mediastreamerInit(int initFlags) {
        flags = initFlags;
    }

    public static void mediastreamerUninit() {
        flags = -1;
    }

    public static synchronized int initDefaultArgs() {
        int handle = nextHandle++;
        args.put(handle, Arrays.<String>asList());
        return handle;
    }

    public static void parseArgs(int argc, String[] argv, int handle) {
        args.put(handle, Arrays.asList(argv).subList(0, argc));
    }

    /** The argument list of a handle (null once cleared). */
    public static List<String> getArgs(int handle) {
        return args.get(handle);
    }

    public static void setupMediaStreams(int handle) {
        List<String> a = args.get(handle);
        int i = a == null ? -1 : a.indexOf("--camera");
        if (i >= 0 && i + 1 < a.size()) {
            openCamera(Integer.parseInt(a.get(i + 1).replace("Android", "")));
        }
    }

    public static void setVideoWindowId(Object window, int handle) {
    }

    public static void setVideoPreviewWindowId(Object surface, int handle) {
    }

    public static void setDeviceRotation(int degrees, int handle) {
    }

    public static void changeCamera(int cameraId, int handle) {
        if (args.containsKey(handle)) {
            openCamera(cameraId);
        }
    }

    public static void clear(int handle) {
        if (args.remove(handle) != null) {
            openCamera(-1);
        }
    }

    private static void openCamera(int cameraId) {
        Camera old = AndroidVideoApi9JniWrapper.getCamera();
        if (old != null) {
            old.release();
        }
        Camera camera = null;
        try {
            if (cameraId >= 0 && cameraId < Camera.getNumberOfCameras()) {
                camera = Camera.open(cameraId);
            }
        } catch (RuntimeException e) {
            camera = null;
        }
        AndroidVideoApi9JniWrapper.setCamera(camera);
    }
}
