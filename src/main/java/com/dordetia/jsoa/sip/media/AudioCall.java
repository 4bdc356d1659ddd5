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


    /** The names the call paths also use for the calls above. */
    default boolean isStarted() {
        return isCallActive();
    }

    default boolean isActive() {
        return isCallActive();
    }

    default boolean isBusy() {
        return isCallActive();
    }

    default void stop() {
        stopCall(false);
    }

    default void release() {
        stopCall(false);
    }

    default void close() {
        stopCall(false);
    }

    default void setEnabled(boolean enabled) {
        setMute(!enabled);
    }

    default boolean isHeld() {
        return isHold();
    }

    default void setStopped(boolean stopped) {
        if (stopped) {
            stopCall(false);
        }
    }

    /** A group call runs on the same streams; nothing changes for it. */
    default void setGroupMode(boolean groupMode) {
    }

}
