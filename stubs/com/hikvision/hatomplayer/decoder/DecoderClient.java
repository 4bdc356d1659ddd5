// Stand-in for the Hikvision HatomPlayer SDK (hatomplayer-core, not served by any registry): plain, no network, no decoding.
package com.hikvision.hatomplayer.decoder;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.hikvision.hatomplayer.PlayCallback;
import com.hikvision.hatomplayer.PlayConfig;
import com.hikvision.hatomplayer.core.JPEGData;
import com.hikvision.hatomplayer.core.StreamType;

public interface DecoderClient {
    void stop();
    void pause();
    void resumeDecoding();
    void reset();
    int play();
    int startRecord(String fileName);
    int startRecordAndConvert(String saveFolder);
    int stopRecord();
    int screenshot(String folder, String fileName);
    JPEGData captureJpeg();
    int playFile(String filePath);
    long getTotalTime();
    long getPlayedTime();
    int getFrameRate();
    long getOSDTime();
    long getTotalTraffic();
    int setCurrentFrame(double frame);
    int enableAudio(boolean enable);
    int openDigitalZoom(Rect original, Rect current);
    int closeDigitalZoom();
    int setFishEyeEnable(boolean flag);
    void setOriginalFECParam(float moveCenterX, float correctOrdinate, int imageWidth, int imageHeight);
    int handleFishEyeCorrect(boolean isSavePic, float increaseOpenAngle, float rotateAngle, float moveZ, float moveLeft);
    int setFishEyeMode(int type, int mount);
    int setExpectedFrameRate(float framerate);
    int setDecodeThreadNum(int num);
    void setPlayConfig(PlayConfig config);
    void setPlayStatusCallback(PlayCallback.PlayStatusCallback callback);
    void setPrivateDataCallback(PlayCallback.PrivateDataCallback callback);
    void setSurfaceHolder(SurfaceHolder surfaceHolder);
    void setSurfaceTexture(SurfaceTexture surfaceTexture);
    void setVideoWindow(SurfaceTexture surface);
    void setVideoWindow(SurfaceHolder surfaceHolder);
    void feedBodyData(byte[] data, int length, StreamType streamType);
    int feedHeadData(byte[] data, int length, StreamType streamType);
    void stepForward();
    void stepBackward();
}
