// Stand-in for the Hikvision HatomPlayer SDK (hatomplayer-core, not served by any registry): plain, no network, no decoding.
package com.hikvision.hatomplayer.decoder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.hikvision.hatomplayer.PlayCallback;
import com.hikvision.hatomplayer.PlayConfig;
import com.hikvision.hatomplayer.core.JPEGData;
import com.hikvision.hatomplayer.core.StreamType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes nothing: a stream header counts as the first frame (SUCCESS), a screenshot is a plain
 * grey frame and a recording an empty file. The OSD time is the time of the stream played: now for
 * live, and for playback the time its header starts at plus the time played since, pauses left out.
 */
public class DecoderClientImpl implements DecoderClient {
    private PlayCallback.PlayStatusCallback statusCallback;
    private boolean playing;
    private StreamType streamType;
    /** Playback: the stream's time at playedFrom, the wall clock then (0 while paused). */
    private long streamTime, playedFrom;
    private String recordPath;

    @Override
    public void stop() {
        playing = false;
    }

    @Override
    public void pause() {
        streamTime = getOSDTime();
        playedFrom = 0;
    }

    @Override
    public void resumeDecoding() {
        if (playedFrom == 0) {
            playedFrom = System.currentTimeMillis();
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public int play() {
        return 0;
    }

    @Override
    public int startRecord(String fileName) {
        return startRecordAndConvert(fileName);
    }

    @Override
    public int startRecordAndConvert(String path) {
        if (!playing) {
            return -1;
        }
        try {
            new FileOutputStream(path).close();
        } catch (IOException e) {
            return -1;
        }
        recordPath = path;
        return 0;
    }

    @Override
    public int stopRecord() {
        int ret = recordPath == null ? -1 : 0;
        recordPath = null;
        return ret;
    }

    @Override
    public int screenshot(String folder, String fileName) {
        JPEGData jpeg = captureJpeg();
        if (jpeg == null) {
            return -1;
        }
        File file = fileName == null || fileName.isEmpty() ? new File(folder) : new File(folder, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg.mJpegBuffer, 0, jpeg.mJpegSize);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public JPEGData captureJpeg() {
        if (!playing) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        JPEGData jpeg = new JPEGData();
        jpeg.mJpegBuffer = out.toByteArray();
        jpeg.mJpegSize = jpeg.mJpegBuffer.length;
        return jpeg;
    }

    @Override
    public int playFile(String filePath) {
        return new File(filePath).exists() ? 0 : -1;
    }

    @Override
    public long getTotalTime() {
        return 0;
    }

    @Override
    public long getPlayedTime() {
        return 0;
    }

    @Override
    public int getFrameRate() {
        return playing ? 25 : 0;
    }

    @Override
    public long getOSDTime() {
        if (!playing || streamType != StreamType.STREAM_FILE) {
            return playing ? System.currentTimeMillis() : 0;
        }
        return streamTime + (playedFrom == 0 ? 0 : System.currentTimeMillis() - playedFrom);
    }

    @Override
    public long getTotalTraffic() {
        return 0;
    }

    @Override
    public int setCurrentFrame(double frame) {
        return 0;
    }

    @Override
    public int enableAudio(boolean enable) {
        return playing ? 0 : -1;
    }

    @Override
    public int openDigitalZoom(Rect original, Rect current) {
        return 0;
    }

    @Override
    public int closeDigitalZoom() {
        return 0;
    }

    @Override
    public int setFishEyeEnable(boolean flag) {
        return 0;
    }

    @Override
    public void setOriginalFECParam(float moveCenterX, float correctOrdinate, int imageWidth, int imageHeight) {
    }

    @Override
    public int handleFishEyeCorrect(boolean isSavePic, float increaseOpenAngle, float rotateAngle, float moveZ, float moveLeft) {
        return 0;
    }

    @Override
    public int setFishEyeMode(int type, int mount) {
        return 0;
    }

    @Override
    public int setExpectedFrameRate(float framerate) {
        return 0;
    }

    @Override
    public int setDecodeThreadNum(int num) {
        return 0;
    }

    @Override
    public void setPlayConfig(PlayConfig config) {
    }

    @Override
    public void setPlayStatusCallback(PlayCallback.PlayStatusCallback callback) {
        statusCallback = callback;
    }

    @Override
    public void setPrivateDataCallback(PlayCallback.PrivateDataCallback callback) {
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void setVideoWindow(SurfaceTexture surface) {
    }

    @Override
    public void setVideoWindow(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void feedBodyData(byte[] data, int length, StreamType streamType) {
    }

    @Override
    public int feedHeadData(byte[] data, int length, StreamType streamType) {
        this.streamType = streamType;
        streamTime = ByteBuffer.wrap(data).getLong();
        playedFrom = System.currentTimeMillis();
        playing = true;
        if (statusCallback != null) {
            statusCallback.onPlayerStatus(PlayCallback.Status.SUCCESS, "-1");
        }
        return 0;
    }

    @Override
    public void stepForward() {
    }

    @Override
    public void stepBackward() {
    }
}
