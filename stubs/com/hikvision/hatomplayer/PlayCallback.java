// Stand-in for the Hikvision HatomPlayer SDK (hatomplayer-core, not served by any registry): plain, no network, no decoding.
package com.hikvision.hatomplayer;

public class PlayCallback {
    public enum Status {SUCCESS, FAILED, FINISH, EXCEPTION}

    public interface PlayStatusCallback {
        void onPlayerStatus(Status status, String errorCode);
    }

    public interface VoiceTalkCallback {
        void onTalkStatus(Status status, String errorCode);
    }

    public interface PrivateDataCallback {
        void onPrivateData(byte[] data, int length);
    }
}
