/*
 * Streams microphone audio alone to an RTSP URL through one shared RtspOnlyAudio, created anew on
 * each start. It acts as that stream's ConnectCheckerRtsp and logs each connection event it
 * receives.
 */
package com.prinora.hk.monitor.audio;

import com.prinora.hk.monitor.utils.LogUtils;
import com.pedro.rtsp.utils.ConnectCheckerRtsp;

public class RTSPStream implements ConnectCheckerRtsp {

    private RtspOnlyAudio rtspOnlyAudio;

    private RTSPStream() {
    }

    /**
     * The nested holder class creates the single instance on the first call, and JVM class
     * initialization makes that creation thread-safe.
     */
    public static RTSPStream getInstance(){
        return RTSPStreamInstance.rtspStream;
    }

    /**
     * 启动麦克风推流
     */
    public void startMicPush(String url){

        // A stream that is still running is stopped and dropped first, so a second start replaces
        // it instead of leaving two streams open.
        if(rtspOnlyAudio != null && rtspOnlyAudio.isStreaming()){
            rtspOnlyAudio.stopStreamRtp();
            rtspOnlyAudio = null;
        }

        rtspOnlyAudio = new RtspOnlyAudio(this);
        if(!rtspOnlyAudio.isStreaming()){
            // The stream starts only if audio preparation succeeds; the success message below is
            // logged either way.
            if(rtspOnlyAudio.prepareAudio()){
                rtspOnlyAudio.startStream(url);
                LogUtils.d("isStreaming " + rtspOnlyAudio.isStreaming());
            }
        }

        LogUtils.d("startMicPush success");
    }

    public void stopMicPush(){
        if (rtspOnlyAudio != null){
            rtspOnlyAudio.stopStream();
        }
        LogUtils.d("stopMicPush success");
    }

    @Override
    public void onConnectionStartedRtsp(String rtspUrl) {

    }

    @Override
    public void onConnectionSuccessRtsp() {
        LogUtils.d("onConnectionSuccessRtsp");
    }

    @Override
    public void onConnectionFailedRtsp(String reason) {
        LogUtils.d("onConnectionFailedRtsp " + reason);
    }

    @Override
    public void onNewBitrateRtsp(long bitrate) {
        LogUtils.d("onNewBitrateRtsp " + bitrate);
    }

    @Override
    public void onDisconnectRtsp() {
        LogUtils.d("onDisconnectRtsp");
    }

    @Override
    public void onAuthErrorRtsp() {
        LogUtils.d("onAuthErrorRtsp");
    }

    @Override
    public void onAuthSuccessRtsp() {
        LogUtils.d("onAuthSuccessRtsp");
    }

    private static class RTSPStreamInstance{
        private static final RTSPStream rtspStream = new RTSPStream();
    }
}
