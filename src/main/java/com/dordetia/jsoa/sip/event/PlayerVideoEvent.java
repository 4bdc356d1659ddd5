package com.dordetia.jsoa.sip.event;

import com.dordetia.jsoa.sip.media.SessionDescription;

public class PlayerVideoEvent {
    private final int videoPort;
    private final SessionDescription peerSd;
    private final SessionDescription localSd;
    private final String meetNumber;
    private String fromIP;

    public PlayerVideoEvent(int videoPort, SessionDescription peerSd, SessionDescription localSd, String remoteIp, String meetNumber) {
        this.videoPort = videoPort;
        this.peerSd = peerSd;
        this.localSd = localSd;
        this.meetNumber = meetNumber;
        this.fromIP = remoteIp;
    }

    public int getVideoPort() {
        return videoPort;
    }

    public SessionDescription getPeerSd() {
        return peerSd;
    }

    public SessionDescription getLocalSd() {
        return localSd;
    }

    public String getMeetNumber() {
        return meetNumber;
    }

    public String getFromIP() {
        return fromIP;
    }

    public void setFromIP(String fromIP) {
        this.fromIP = fromIP;
    }
}
