/*
 * Plays a SIP call's audio through the platform RTP stack. startCall stores the stream and both
 * session descriptions. configureAudioStream then matches rtpmap strings between peer and local
 * audio media to pick a codec, points the AudioStream at the peer address and port, sets its DTMF
 * type and direction, and joins it to one shared AudioGroup. updateAudioMode picks the group mode
 * from hold, mute and speakerphone state; setMute, setSpeakerMode and a muted resume call it too.
 * Streams that join are recorded in audioStreams, so stopCall can detach the non-send-only ones
 * and stopListen can release the send-only ones.
 */
package com.dordetia.jsoa.sip.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.rtp.AudioCodec;
import android.net.rtp.AudioGroup;
import android.net.rtp.AudioStream;

import com.dordetia.domian.BackResult;
import com.dordetia.mediastream.Version;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 使用android提供的api处理音频
 */


public class AndroidAudioCall extends AudioCallBase {
    private AudioStream audioStream;
    private boolean isMuted = false;
    private boolean isOnHold = false;
    /**
     * False when startCall is told the call is one of several lines; configureAudioStream then
     * puts the group on hold after setup.
     */
    private boolean isSingleRoute = true;
    /**
     * Set at the start of startCall and cleared when setup throws or either stop method runs;
     * isCallActive reports it.
     */
    private boolean isActive = false;
    /**
     * Group that every joined stream plays through. It is null until the first non-hold
     * configureAudioStream and again after stopCall, and while it is null DTMF, hold, resume and
     * mode changes do nothing.
     */
    private AudioGroup audioGroup = null;

    /**
     * Streams joined to the group, in join order; stopCall and stopListen walk this list and may
     * remove entries as they go.
     */
    private List<AudioStream> audioStreams = new ArrayList<AudioStream>();

    public AndroidAudioCall(Context context) {
        super(context);

    }


    @Override
    public void setMute(boolean muted) {
        // The lock is the same one configureAudioStream holds, so a mute change cannot interleave
        // with setup.
        synchronized (this) {
            isMuted = muted;
            updateAudioMode();
        }
    }


    /**
     * Reads the group under the instance lock and returns it as is, which is null when no group
     * exists.
     */
    private AudioGroup getAudioGroup() {
        synchronized (this) {
            if (audioGroup != null) {
                return audioGroup;
            }
        }
        return null;
    }


    //多路电话参数:sd,self,peer

    /**
     * 处理音频流
     */
    @Override
    public void startCall(AudioStream sd, SessionDescription self,
                          SessionDescription peer, boolean isSingleRoute) {

        // Failures such as no matching codec are logged, and the call is then reported inactive.
        try {
            // The fields are stored before configureAudioStream because it reads audioStream,
            // localSd and peerSd instead of taking arguments.
            this.isSingleRoute = isSingleRoute;
            isActive = true;
            this.audioStream = sd;
            this.localSd = self;
            peerSd = peer;
            DordetiaLog.d("message", sd + "----" + self + "----" + peer);
            configureAudioStream();//处理音频流：使能
            DordetiaLog.d("message", "开启音频");
        } catch (Exception e) {
            isActive = false;
            e.printStackTrace();
        }

    }


    /**
     * Throws IllegalStateException when peerSd is null or when no usable match is found. Returns
     * without doing anything when audioStream is null. The RTCP target address is
     * BackResult.serverback, or the saved "server" preference when that is null.
     */
    private synchronized void configureAudioStream() throws UnknownHostException {
        if (peerSd == null) {
            throw new IllegalStateException("mPeerSd = null");
        }
        if (audioStream == null) {
            DordetiaLog.e("message", "can't audioStream");
            return;
        }
        AudioCodec codec = null;
        // These stay -1 until a codec match sets them, and they feed the RTCP port calculation
        // below.
        int localPort = -1;
        int remotePort = -1;
        String ip = BackResult.serverback;
        if (ip == null) {
            SharedPreferences sharedPreferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
            ip = sharedPreferences.getString("server", "");
        }

        // The outer loop ends at the first peer media line that yields a codec, because every
        // branch that configures the stream ends in break.
        for (SessionDescription.MediaDescription peerMd : peerSd.getMedia()) {
            if (codec != null) {

                break;
            }
            // Media with a zero or negative port are not candidates.
            if (peerMd.getPort() <= 0) {
                continue;
            }
            if (!"audio".equals(peerMd.getType()) || !"RTP/AVP".equals(peerMd.getProtocol())) {
                continue;
            }
            // The label lets a match leave all three nested loops at once. Peer payload types are
            // tried in the peer's listed order, so the peer's preference wins: if the peer lists A
            // then B and the local side lists B then A, A is chosen.
            search:
            for (int i : peerMd.getRtpPayloadTypes()) {

                for (SessionDescription.MediaDescription localMd : localSd.getMedia()) {
                    if (!"audio".equals(localMd.getType())) {
                        continue;
                    }

                    for (int j : localMd.getRtpPayloadTypes()) {
                        if (localMd.getRtpmap(j).equals(peerMd.getRtpmap(i))) {
                            localPort = localMd.getPort();
                            remotePort = peerMd.getPort();
                            // The codec uses the peer payload type and fmtp. Only the rtpmap
                            // strings have to match, so payload numbers may differ between the two
                            // sides.
                            codec = AudioCodec.getCodec(i, peerMd.getRtpmap(i),
                                    peerMd.getFmtp(i));

                            // AudioCodec.getCodec returns null for a format the platform does not
                            // support, and the search then goes on.
                            if (codec != null) {
                                break search;
                            }
                        }
                    }
                }
            }

            if (codec != null) {
                String candidate = peerMd.getAddress();
                // A media-level address overrides the session-level one.
                String peerIp = (candidate == null) ? peerSd.getAddress() : candidate;
                audioStream.associate(InetAddress.getByName(peerIp), peerMd.getPort());
                // -1 turns DTMF off so that no earlier type lingers. The loop below sets a type
                // only if the peer offers telephone-event.
                audioStream.setDtmfType(-1);
                audioStream.setCodec(codec);

                //设置dtmf type
                for (int i : peerMd.getRtpPayloadTypes()) {
                    String candidate2 = peerMd.getRtpmap(i);

                    // The codec's own payload type is excluded, and if several telephone-event
                    // types are listed, the last one wins.
                    if (i != codec.type && (candidate2 != null)
                            && candidate2.startsWith("telephone-event")) {

                        audioStream.setDtmfType(i);
                    }
                }

                // 设置audioStream mode
                //如果isOnHold，那么格式为NORMAL，
                // 否则如果媒体描述有recvonly，那么为SEND_ONLY
                // 否则如果媒体描述有sendonly，那么为RECEIVE_ONLY
                // 否则如果SessionDescription描述recvonly，那么为SEND_ONLY
                // 否则如果SessionDescription描述sendonly，那么为RECEIVE_ONLY
                // 否则格式为NORMAL
                if (isOnHold) {
                    audioStream.setMode(AudioStream.MODE_NORMAL);
                    break;
                }

                // Peer recvonly means the peer only listens, so this side only sends; sendonly is
                // the mirror case.
                if (peerMd.getAttribute("recvonly") != null) {
                    audioStream.setMode(AudioStream.MODE_SEND_ONLY);
                    break;
                }

                if (peerMd.getAttribute("sendonly") != null) {
                    audioStream.setMode(AudioStream.MODE_RECEIVE_ONLY);
                    break;
                }

                //若媒体属性中没有定义这两个属性，那么使用会话描述中的传输方向。

                if (peerSd.getAttribute("recvonly") != null) {
                    audioStream.setMode(AudioStream.MODE_SEND_ONLY);
                    break;
                }

                if (peerSd.getAttribute("sendonly") != null) {
                    audioStream.setMode(AudioStream.MODE_RECEIVE_ONLY);
                    break;
                }

                audioStream.setMode(AudioStream.MODE_NORMAL);//默认
                break;

            }
        }

        if (codec == null) {
            throw new IllegalStateException("Reject SDP: no suitable codecs");
        }

        // Wifi连接上时，申请无线锁
        if (wifiManager.getConnectionInfo().getBSSID() != null) {
            acquireWifiLock();
        }

        // RTCP runs one port above each RTP port, so local 4000 and remote 10000 give a poke from
        // 4001 to 10001. The poke goes to the server address, not the peer address.
        pokeRtcpHole(localPort + 1, ip, remotePort + 1);//向RTCP端口打洞

        enterAudioMode();


        // On hold, the stream is neither joined nor recorded, and an existing group keeps whatever
        // streams it already had.
        AudioGroup group = getAudioGroup();
        if (!isOnHold) {
            // group holds the value read before creation, so it stays null even after a new group
            // is made; the field is read again below.
            if (group == null)
                audioGroup = new AudioGroup();

            audioStream.join(audioGroup); // 加入音频组
            audioStreams.add(audioStream);//记录
        }


        // isHold reads the group mode, so setting normal first leaves updateAudioMode only muted,
        // echo suppression or normal to choose.
        if ((group = getAudioGroup()) != null) {
            group.setMode(AudioGroup.MODE_NORMAL);
        }

        updateAudioMode();

        //多路通话hold其他通话
        if (isSingleRoute) {
            DordetiaLog.d("message", "单路通话不做处理");
        } else {
            // In a multi-line call the group, and with it every stream joined to it, goes on hold
            // right after setup.
            DordetiaLog.d("message", "多路通话hold语音");
            hold();
        }

    }

    /**
     * 开始 DTMF 发送
     */
    @Override
    public void sendDtmf(int event) {

        // The event is sent through the group to the streams joined to it.
        AudioGroup audioGroup = getAudioGroup();
        if (audioGroup != null) {
            audioGroup.sendDtmf(event);
        } else {
            DordetiaLog.d("AndroidAudioCall", "audioGroup is null. send dtmf value is: " + event);
        }
    }

    /**
     * 暂停
     */
    @Override
    public void hold() {


        AudioGroup audioGroup = getAudioGroup();
        if (audioGroup != null) {
            if (audioGroup.getMode() != AudioGroup.MODE_ON_HOLD) {
                audioGroup.setMode(AudioGroup.MODE_ON_HOLD);
            }
        }
    }

    @Override
    public boolean isHold() {
        AudioGroup audioGroup = getAudioGroup();
        if (audioGroup != null) {
            return getAudioGroup().getMode() == AudioGroup.MODE_ON_HOLD;
        }
        return false;
    }

    /**
     * 继续
     */
    @Override
    public void resume() {
        if (getAudioGroup() == null) {
            return;
        }
        // Resume goes to echo suppression whatever the speaker state is, and only when muted does
        // updateAudioMode then change it to muted.
        if ((getAudioGroup()).getMode() != AudioGroup.MODE_ECHO_SUPPRESSION) {
            (getAudioGroup()).setMode(AudioGroup.MODE_ECHO_SUPPRESSION);
        }

        if (isMuted) {
            updateAudioMode();
        }
    }


    @Override
    public void stopCall(boolean cancelInviting) {
        isActive = false;
        DordetiaLog.d("message", "关闭音频");
        // Mute is reset here, so a later call starts unmuted.
        isMuted = false;

        // The speakerphone is switched off unless Version.display() contains "CMS_T1".
        if (!Version.display().contains("CMS_T1"))
            setSpeakerMode(false);

        releaseWifiLock();//释放无线锁

        // Send-only streams stay joined here because stopListen handles them. With cancelInviting,
        // each other stream is also released and removed, and i steps back so the element shifted
        // into slot i is not skipped. Without it, streams are only detached and stay in the list.
        for (int i = 0; i < audioStreams.size(); i++) {
            AudioStream audioStream = audioStreams.get(i);


            if (audioStream != null) {

                if (audioStream.getMode() == AudioStream.MODE_SEND_ONLY) {
                    continue;
                }


                audioStream.join(null);//join group to null


                if (cancelInviting) {
                    audioStream.release();
                    audioStreams.remove(audioStream);
                    i--;
                }
            }

        }


        // The group is dropped even if send-only streams are still joined, so hold, DTMF and mode
        // calls find no group until the next start.
        audioGroup = null;
        exitAudioMode();

    }


    @Override
    public void stopListen() {
        // Unlike stopCall, this leaves the speaker, the group and the audio mode untouched. Only
        // send-only streams are detached, released and removed, and i steps back after each
        // removal.
        isActive = false;
        DordetiaLog.d("message", "关闭音频stopListenCall");
        isMuted = false;
        releaseWifiLock();//释放无线锁

        for (int i = 0; i < audioStreams.size(); i++) {
            AudioStream audioStream = audioStreams.get(i);


            if (audioStream != null) {


                if (audioStream.getMode() != AudioStream.MODE_SEND_ONLY) {
                    continue;
                }


                audioStream.join(null);//join group to null


                audioStream.release();
                audioStreams.remove(audioStream);
                i--;


            }

        }

    }

    @Override
    public void setSpeakerMode(boolean on) {
        // The parent switches the platform speakerphone first, so updateAudioMode already sees the
        // new state.
        super.setSpeakerMode(on);
        updateAudioMode();
    }


    /**
     * 根据保持、静音和扬声器状态更新AudioGroup的工作模式：
     * 保持时为MODE_ON_HOLD，静音时为MODE_MUTED，
     * 扬声器打开时为MODE_ECHO_SUPPRESSION，否则为MODE_NORMAL。
     */
    private void updateAudioMode() {

        // isHold reads the group's current mode, so hold is kept only if the group is already
        // held. For example, muting a held call keeps it on hold, and the mute takes effect only
        // after resume.
        AudioGroup group = getAudioGroup();
        if (group != null) {
            if (isHold()) {
                group.setMode(AudioGroup.MODE_ON_HOLD);
            } else if (isMuted) {
                group.setMode(AudioGroup.MODE_MUTED);
            } else if (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn()) {
                group.setMode(AudioGroup.MODE_ECHO_SUPPRESSION);
            } else {
                group.setMode(AudioGroup.MODE_NORMAL);
            }
        }
    }


    @Override
    public boolean isCallActive() {
        return isActive;
    }

}
