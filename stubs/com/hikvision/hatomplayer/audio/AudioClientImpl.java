// Stand-in for the Hikvision HatomPlayer SDK (hatomplayer-core, not served by any registry): plain, no network, no decoding.
package com.hikvision.hatomplayer.audio;

public class AudioClientImpl implements AudioClient {
    private AudioClientCallback callback;
    private int encodeType = -1;

    @Override
    public void setCallback(AudioClientCallback callback) {
        this.callback = callback;
    }

    @Override
    public void stop() {
        encodeType = -1;
    }

    @Override
    public void sendAudioData(byte[] data, int length) {
    }

    @Override
    public int setAudioEncodeType(int type) {
        encodeType = type;
        return 1;
    }
}
