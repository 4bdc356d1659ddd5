// Stand-in for the native media streamer's camera capture wrapper (AndroidVideoApi9JniWrapper, a device): holds the camera the Mediastreamer stand-in opened.
package com.dordetia.mediastream.video.capture;

import android.hardware.Camera;

public class AndroidVideoApi9JniWrapper {
    private static Camera camera;
    private static boolean previewReady;

    public static void haveReadyStartPreview() {
        previewReady = true;
    }

    public static Camera getCamera() {
        return camera;
    }

    /** Called by the Mediastreamer stand-in when its capture opens or closes a camera. */
    public static void setCamera(Camera opened) {
        camera = opened;
        if (opened == null) {
            previewReady = false;
        }
    }

    public static boolean isPreviewReady() {
        return previewReady;
    }
}
