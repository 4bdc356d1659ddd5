/*
 * Base for call audio. It holds the session descriptions the subclass fills and reads, the speaker
 * flag and a Wi-Fi lock, and it offers helpers the subclass calls during setup and teardown.
 * Setting the speaker also applies a saved call volume. The RTCP poke sends three small packets
 * from a local port when a preference enables it. Entering and leaving call audio mode go through
 * the running session service, and the two factory methods pick the platform-RTP implementation or
 * the default one.
 */
package com.dordetia.jsoa.sip.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.rtp.util.RtpPacket;
import com.dordetia.rtp.util.RtpSender;
import com.dordetia.rtp.util.RtpSocket;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.net.InetAddress;

/**
 * 本地处理音频流的简单配置
 */


public abstract class AudioCallBase implements AudioCall {
    protected WifiManager wifiManager;
    protected Context context;
    private boolean isSpeakerOn = false;
    /**
     * Non-null exactly while the lock is held, which makes release safe to call repeatedly.
     */
    private WifiManager.WifiLock wifiLock;
    /**
     * The subclass assigns both in startCall and reads them during codec matching.
     */
    protected SessionDescription peerSd;
    protected SessionDescription localSd;

    public AudioCallBase(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static AudioCall createAudioCall(Context context) {

        return new AndroidAudioCall(context);
    }

    public static AudioCall createDefaultCall(Context context) {

        return new DefaultAudioCall(context);
    }

    /**
     * 申请wifi锁，已持有时不重复申请
     */
    protected void acquireWifiLock() {
        if (wifiLock == null) {
            DordetiaLog.v("AudioCallBase", "acquire wifi high perf lock");
            wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                    .createWifiLock(WifiManager.WIFI_MODE_FULL, "AudioCallBase");
            wifiLock.acquire();
        }
    }

    protected void releaseWifiLock() {
        if (wifiLock != null) {
            DordetiaLog.v("AudioCallBase", "release wifi high perf lock");
            wifiLock.release();
            wifiLock = null;
        }
    }

    @Override
    public boolean isSpeakerOn() {
        return isSpeakerOn;
    }

    @Override
    public void setSpeakerMode(boolean on) {
        DordetiaLog.v("AudioCallBase", "setSpeakerMode:" + on);

        // The flag is stored even when no AudioManager is available.
        isSpeakerOn = on;
        synchronized (this) {

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {

                if (audioManager.isSpeakerphoneOn() != isSpeakerOn) {
                    audioManager.setSpeakerphoneOn(on);
                }
                SharedPreferences sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
                // controlVolume is a fraction of the voice-call maximum, and "0" leaves the volume
                // alone. "0.5" with a maximum of 7 gives 3.5, which is truncated to 3.
                String controlVolume = sp.getString("controlVolume", "0");
                if (!"0".equals(controlVolume)) {

                    float f = Float.parseFloat(controlVolume);
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (int) (max * f), 0);
                }
            }
        }
    }


    /**
     * 向服务器的RTCP端口发送三个包以打洞
     */
    protected void pokeRtcpHole(int localPort, String remoteIp,
                                int remotePort) {

        // Nothing is sent unless isPokeRtcpHoleToServer is set. Any exception, such as a bind
        // failure on localPort, is logged and swallowed so call setup continues.
        try {
            SharedPreferences sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();

            if (sp.getBoolean("isPokeRtcpHoleToServer", false)) {
                DordetiaLog.d("AudioCallBase", "localPort:" + localPort + ",remoteIp:" + remoteIp + ",remotePort:" + remotePort);


                RtpSocket rtcpSocket = new RtpSocket(localPort);
                try {
                InetAddress destinationAddress = InetAddress
                        .getByName(remoteIp);
                RtpSender mRtcpSender = new RtpSender(rtcpSocket, destinationAddress, remotePort, 1);


                byte[] data = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4};
                // Three packets go out with sequence numbers 1, 2 and 3, each with the marker set
                // and the same timestamp.
                for (int i = 0; i < 3; i++) {
                    DordetiaLog.i("AudioCallBase", "pokeRtcpHoleToServer" + i);

                    RtpPacket mRtcpPacket = new RtpPacket(data, 16);
                    mRtcpPacket.setMarker(true);
                    mRtcpPacket.setSequenceNumber(i + 1);
                    mRtcpPacket.setTimestamp(100000L);
                    mRtcpSender.send(mRtcpPacket);
                }
                } finally {
                    // Closing in finally frees localPort even when resolving or sending fails.
                    rtcpSocket.close();
                }
            }
        } catch (Exception e) {
            DordetiaLog.e("AudioCallBase", e.toString(), e);
        }
    }

    protected void enterAudioMode() {
        SipSessionService2.getExistingInstance().setCommunicationMode();
    }

    protected void exitAudioMode() {
        SipSessionService2.getExistingInstance().resetAudioMode();
    }
}
