// Stand-in for pedroSG94 rtmp-rtsp-stream-client-java's ConnectCheckerRtsp (JitPack only, not served): the interface alone.
package com.pedro.rtsp.utils;

public interface ConnectCheckerRtsp {
    void onConnectionStartedRtsp(String rtspUrl);

    void onConnectionSuccessRtsp();

    void onConnectionFailedRtsp(String reason);

    void onNewBitrateRtsp(long bitrate);

    void onDisconnectRtsp();

    void onAuthErrorRtsp();

    void onAuthSuccessRtsp();
}
