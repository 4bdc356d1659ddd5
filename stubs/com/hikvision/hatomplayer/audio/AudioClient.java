// Stand-in for the Hikvision HatomPlayer SDK (hatomplayer-core, not served by any registry): plain, no network, no decoding.
package com.hikvision.hatomplayer.audio;

public interface AudioClient {
    void setCallback(AudioClientCallback callback);
    void stop();
    void sendAudioData(byte[] data, int length);
    int setAudioEncodeType(int type);

    interface AudioClientCallback {
        void onRecordData(byte[] data, int length);
    }
}
