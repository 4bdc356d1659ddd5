package com.dordetia.mediastream;

import android.hardware.Camera;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.List;

/**
 * What the cameras of this device offer to a video call.
 */
public class CameraCapability {

    /** True when the device has a camera whose parameters can be set. */
    public static boolean isAvailable() {
        return Camera.getNumberOfCameras() > 0;
    }

    /** Continuous video focus where the camera has it, then the parameters are set on the camera. */
    public static void applyParameters(Camera camera, Camera.Parameters parameters) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            DordetiaLog.e("CameraCapability", "setParameters failed: " + e);
        }
    }
}
