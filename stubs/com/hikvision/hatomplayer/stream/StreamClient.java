// Stand-in for the Hikvision HatomPlayer SDK (hatomplayer-core, not served by any registry): plain, no network, no decoding.
package com.hikvision.hatomplayer.stream;

import com.hikvision.hatomplayer.PlayConfig;
import com.hikvision.hatomplayer.core.Quality;
import com.hikvision.hatomplayer.core.StreamType;

import java.util.Map;

public interface StreamClient {
    void setCallback(StreamClientCallback callback);
    int play();
    void stop();
    void pause();
    void resume();
    void setPlayConfig(PlayConfig config);
    int switchQuality(Quality quality);
    void setDataSource(String url, Map<String, String> headers);
    void setVoiceDataSource(String url, Map<String, String> headers);
    int startVoiceTalk();
    void stopVoiceTalk();
    void feedRecordData(byte[] data, int length);
    void setSpeed(float speed);
    int ptzControl(int cmd, int pwSpeed, int dwStep);
    int ptzPreset(int cmd, int dwStep);
    int ptzCruise(int route, int point);
    int ptzSelZoom(int command, int left, int top, int sectionWidth);

    interface StreamClientCallback {
        void bodyData(byte[] data, int length, StreamType streamType);
        void headData(byte[] data, int length, StreamType streamType);
        void audioEncodeType(int audioType);
        void onError(StreamType streamType, int errorCode);
        void onPlaybackFinish();
    }
}
