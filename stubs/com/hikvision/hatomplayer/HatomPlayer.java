// Stand-in for the Hikvision HatomPlayer SDK (hatomplayer-core, not served by any registry): plain, no network, no decoding.
package com.hikvision.hatomplayer;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.hikvision.hatomplayer.core.JPEGData;
import com.hikvision.hatomplayer.core.PlaybackSpeed;
import com.hikvision.hatomplayer.core.Quality;

import java.util.Map;

public interface HatomPlayer {
    void start();
    void stop();
    void pause();
    void resume();
    int changeStream(Quality quality);
    int startRecord(String fileName);
    int startRecordAndConvert(String saveFolder);
    int stopRecord();
    int screenshot(String folder, String fileName);
    JPEGData screenshot();
    void playFile(String filePath);
    PlaybackSpeed getPlaybackSpeed();
    long getTotalTime();
    long getPlayedTime();
    int getFrameRate();
    long getOSDTime();
    long getTotalTraffic();
    boolean setPlaybackSpeed(PlaybackSpeed speed);
    void seekPlayback(String time);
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
    int ptzControl(int cmd, int pwSpeed, int dwStep);
    int ptzPreset(int cmd, int dwStep);
    int ptzCruise(int route, int point);
    int ptzSelZoom(int command, int left, int top, int sectionWidth);
    void setPlayConfig(PlayConfig config);
    void setDataSource(String dataSource, Map<String, String> headers);
    void setVoiceDataSource(String voiceTalkUrl, Map<String, String> headers);
    void setPlayStatusCallback(PlayCallback.PlayStatusCallback callback);
    void setVoiceStatusCallback(PlayCallback.VoiceTalkCallback callback);
    void setPrivateDataCallback(PlayCallback.PrivateDataCallback callback);
    void setSurfaceHolder(SurfaceHolder surfaceHolder);
    void setSurfaceTexture(SurfaceTexture surfaceTexture);
    void setVideoWindow(SurfaceTexture surface);
    void setVideoWindow(SurfaceHolder surfaceHolder);
    void startVoiceTalk();
    void stopVoiceTalk();
}
