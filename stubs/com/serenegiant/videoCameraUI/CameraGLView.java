// Stand-in for com.serenegiant.videoCameraUI.CameraGLView of the recording library (obfuscated, not served; a camera view): a SurfaceView showing the camera preview and handing preview frames to the video encoder.
package com.serenegiant.videoCameraUI;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraGLView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** Surface listener: a = ready, b = changed, c = destroyed. */
    public interface d {
        void a(CameraGLView view);
        void b(CameraGLView view);
        void c(CameraGLView view);
    }

    private int cameraId;
    private int videoWidth = 640, videoHeight = 480;
    private d listener;
    private Camera camera;
    private volatile com.serenegiant.b.d videoEncoder;

    public CameraGLView(Context context) {
        this(context, null);
    }

    public CameraGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    /** The video size asked for. */
    public void a(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setSurfaceListener(d listener) {
        this.listener = listener;
    }

    /** Starts the preview at this size on the open camera. */
    public void b(int width, int height) {
        a(width, height);
        if (camera == null) return;
        try {
            Camera.Parameters p = camera.getParameters();
            p.setPreviewSize(width, height);
            camera.setParameters(p);
        } catch (RuntimeException ignored) {
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public Camera getHardCamera() {
        return camera;
    }

    public void setVideoEncoder(com.serenegiant.b.d encoder) {
        videoEncoder = encoder;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        com.serenegiant.b.d encoder = videoEncoder;
        if (encoder != null && data != null) {
            encoder.a(data);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (cameraId < Camera.getNumberOfCameras()) {
                camera = Camera.open(cameraId);
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException | RuntimeException e) {
            camera = null;
        }
        if (listener != null) listener.a(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (listener != null) listener.b(this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (listener != null) listener.c(this);
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
