/*
 * Captures camera preview frames and feeds them to a VideoEncoder that streams them over RTP.
 * start opens the camera, picks a preview format and size, and starts the preview with this object
 * as the frame callback. It then starts the encoder with the session settings. Each onPreviewFrame
 * call mirrors and rotates the frame as needed and queues it on the encoder. width, height and
 * previewFormat are shared between these steps: startPreview may replace the requested size and
 * sets the format that both the callback and the encoder rely on.
 */
package mediacodec.com.libvideo;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.dordetia.mediastream.CameraCapability;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.List;

public class VideoSender implements Camera.PreviewCallback{
    private final String tag = "videoSender";
    private int width = 640;
    private int height = 480;
    /**
     * Rotation in degrees passed to the rotate calls. For 90 and 270 it also swaps the width and
     * height given to the encoder.
     */
    private int orientation;
    private int frameRate = 25;
    private int bitrate = 512;
    private SurfaceView surfaceView = null;
    private int cameraId = 0;
    private Camera camera = null;
    /**
     * 1 when the camera faces the front. Only YV12 frames are mirrored for it.
     */
    private int frontFacing;
    private int displayDegrees = 0;
    /**
     * 0 means no format has been chosen yet. startPreview only searches while it is 0, so a
     * restarted sender keeps the first format.
     */
    private int previewFormat = 0;
    private VideoEncoder encoder = null;
    private FrameTransformer converter = new FrameTransformer();

    public int start(int cameraId,int orientation,int width,int height,int frameRate,
                     int bitRate,String sessionName,String sessionKey,int sessionPort,String remoteAddress,String remotePort,String localAddress,
                     SurfaceView surfaceView) {
        DordetiaLog.d(tag, "start");

        this.orientation = orientation;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitRate;
        this.surfaceView = surfaceView;
        this.cameraId = cameraId;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Facing is read before opening the camera. A null camera and a RuntimeException from open
        // both make start return -1.
        Camera.getCameraInfo(this.cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            frontFacing = 1;
        } else {
            frontFacing = 0;
        }
        try {
            camera = Camera.open(this.cameraId);
            if (camera == null) {
                DordetiaLog.d(tag, "Camera open " + this.cameraId + " failed");
                return -1;
            }
        } catch (RuntimeException e) {
            return -1;
        }
        // After a preview failure, stop() releases the opened camera. encoder is still null here,
        // so only the camera is handled.
        if (!startPreview(this.camera)) {
            stop();
            return -1;
        }
        CameraCapability.applyParameters(camera,camera.getParameters());
        encoder = new VideoEncoder();
        encoder.setSessionParams(remoteAddress,remotePort,localAddress,sessionName,sessionKey,sessionPort);
        // The encoder is told the preview layout so it can rearrange chroma for the color format
        // it picks.
        encoder.setImageFormat(previewFormat);
        try {
            // For quarter turns the encoder gets height as its width, matching the orientation
            // that onPreviewFrame passes to the rotate calls. width and height may already have
            // been replaced by startPreview.
            if (90 == this.orientation || 270 == this.orientation) {
                encoder.start(this.height, this.width, this.frameRate, this.bitrate);
            } else {
                encoder.start(this.width, this.height, this.frameRate, this.bitrate);
            }
        } catch (IllegalStateException e) {
            // Encoder setup failures arrive as IllegalStateException. stop() then releases the
            // camera and, through encoder.stop, destroys the RTP session.
            stop();
            return -1;
        }
        return 0;
    }

    /**
     * Stops the camera first so the preview callback stops queuing frames, then the encoder. Both
     * fields are set to null, so repeated calls do nothing, and it always returns 0.
     */
    public int stop() {
        DordetiaLog.d(tag, "stop");
        if (camera != null) {
            stopCamera(camera);
            camera = null;
        }
        if (encoder != null) {
            encoder.stop();
            encoder = null;
        }
        return 0;
    }

    /**
     * Accepts only 0, 90, 180 or 270 and needs an open camera, otherwise it returns -1. It turns
     * only the on-screen preview, not the frames passed to onPreviewFrame.
     */
    public int setDisplayDegrees(int degrees) {
        DordetiaLog.d(tag, "setDegrees:" + degrees);
        if (0 != degrees && 90 != degrees && 180 != degrees && 270 != degrees)
            return -1;
        if (camera == null)
            return -1;
        camera.setDisplayOrientation(degrees);
        return 0;
    }

    /**
     * width and height here are the preview size before rotation. YV12 frames are mirrored when
     * the camera faces the front and then rotated, NV21 frames are only rotated, and frames in any
     * other format are dropped.
     */
    @Override
    public void onPreviewFrame(byte[] frame, Camera camera) {
        if (ImageFormat.YV12 == this.previewFormat) {
            if (1 == this.frontFacing) {
                frame = converter.mirrorYv12(frame, this.width, this.height);
            }
            if (0 != this.orientation) {
                frame = converter.rotateYv12(frame, this.width, this.height, this.orientation);
            }
            this.encoder.enqueueFrame(frame, frame.length);
        } else if (ImageFormat.NV21 == this.previewFormat) {
            if (0 != this.orientation) {
                frame = converter.rotateNv21(frame, this.width, this.height, this.orientation);
            }
            this.encoder.enqueueFrame(frame, frame.length);
        }
    }

    private boolean startPreview(Camera camera) {
        DordetiaLog.d(tag, "startCamera");
        if (camera != null) {
            try {
                DordetiaLog.d(tag, "setPreviewCallback");
                Camera.Parameters parameters = camera.getParameters();
                List<Camera.Size> supporedSize = parameters.getSupportedPreviewSizes();
                List<Integer> supporedFormat = parameters.getSupportedPreviewFormats();
                List<int[]> supporedFps = parameters.getSupportedPreviewFpsRange();
                boolean find = false;
                int w2 = 0;
                int h2 = 0;
                // Remembers the first listed size as a fallback and records whether the requested
                // width and height appear exactly.
                for (int i = 0; i < supporedSize.size(); i++) {
                    DordetiaLog.d(tag, "supporedSize w:" + supporedSize.get(i).width+supporedSize.get(i).height);

                    if (w2 == 0 || h2 == 0) {
                        w2 = supporedSize.get(i).width;
                        h2 = supporedSize.get(i).height;
                    }
                    if (supporedSize.get(i).width == width
                            && supporedSize.get(i).height == height) {
                        find = true;
                    }
                }
                String imageFormat = "";
                // YV12 is preferred over NV21, and each list is scanned only while no format is
                // set.
                if (previewFormat == 0) {
                    for (int i = 0; i < supporedFormat.size(); i++) {
                        DordetiaLog.d(tag, "supporedFormat:" + Integer.toHexString(supporedFormat.get(i)));
                        if (ImageFormat.YV12 == supporedFormat.get(i)) {
                            previewFormat = ImageFormat.YV12;
                            imageFormat = "ImageFormat.YV12";
                            break;
                        }
                    }
                }
                if (previewFormat == 0) {
                    for (int i = 0; i < supporedFormat.size(); i++) {
                        DordetiaLog.d(tag, "supporedFormat:" + Integer.toHexString(supporedFormat.get(i)));
                        if (ImageFormat.NV21 == supporedFormat.get(i)) {
                            previewFormat = ImageFormat.NV21;
                            imageFormat = "ImageFormat.NV21";
                            break;
                        }
                    }
                }
                for (int i = 0; i < supporedFps.size(); i++) {
                    DordetiaLog.d(tag, "supporedFps:" + supporedFps.get(i)[0] + "-" + supporedFps.get(i)[1]);
                }
                // If the requested size is not supported, the first listed size replaces it, and
                // every later step, including the encoder size, uses that size.
                if (!find) {
                    width = w2;
                    height = h2;
                }
                DordetiaLog.d(tag, "setting w:" + width + "" + height + "ImageFormat:" + imageFormat);
                parameters.setPreviewFormat(previewFormat);
                parameters.setPreviewSize(width, height);
                // Parameters are applied before the callback, the display and the preview start.
                // Any exception in these steps makes the method return false.
                camera.setParameters(parameters);
                camera.setPreviewCallback(this);
                camera.setPreviewDisplay(this.surfaceView.getHolder());
                camera.startPreview();
                DordetiaLog.d(tag, "Camera startPreview " + this.cameraId + " succeed");
            } catch (Exception e) {
                DordetiaLog.e(tag, "Exception startCamera");
                return false;
            }
        }
        // A null camera is reported as success.
        return true;
    }

    private void stopCamera(Camera camera) {
        DordetiaLog.d(tag, "stopCamera");
        // The callbacks and the display are cleared before the preview stops. release runs in
        // finally, so the camera is freed even if this cleanup throws.
        try {
            camera.autoFocus(null);
            camera.setPreviewDisplay(null);
            camera.setPreviewCallback(null);
            camera.setPreviewCallbackWithBuffer(null);
            camera.setAutoFocusMoveCallback(null);
            camera.stopPreview();
        } catch (Exception e) {
            DordetiaLog.e(tag, "Exception stopCamera");
        } finally {
            camera.release();
        }
    }
}
