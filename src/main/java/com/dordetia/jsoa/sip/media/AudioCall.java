package com.dordetia.jsoa.sip.media;

import android.net.rtp.AudioStream;

/**
 * 用于处理音频流
 */


public interface AudioCall {

    /**
     * sd is the RTP stream to set up. self and peer are the local and remote session descriptions.
     */
    public abstract void startCall(AudioStream sd, SessionDescription self, SessionDescription peer, boolean isSingleRoute);


    public void setMute(boolean isMuted);

    public void sendDtmf(int code);

    /**
     * hold call
     */
    public void hold();

    /**
     * resume call
     */
    public void resume();

    /**
     * stop call
     */
    public void stopCall(boolean cancelInviting);
    
    /**
     * Counterpart of stopCall that ends the send-only streams.
     */
    public void stopListen();

    public boolean isCallActive();

    /**
     * hold call
     *
     * @return true if call is holding
     */
    public boolean isHold();

    /**
     * is speaker on
     *
     * @return true if speaker on
     */
    public boolean isSpeakerOn();

    /**
     * set speaker on
     *
     * @param on true: speaker on;false:speaker off
     */
    public void setSpeakerMode(boolean on);


}
