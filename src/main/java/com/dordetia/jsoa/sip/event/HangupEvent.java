package com.dordetia.jsoa.sip.event;

public class HangupEvent {
    private final String currentChannel;
    private boolean groupHangup;
    private boolean logout;

    public HangupEvent(String currentChannel) {
        this.currentChannel = currentChannel;
    }

    public String getCurrentChannel() {
        return currentChannel;
    }

    public boolean isGroupHangup() {
        return groupHangup;
    }

    public void setGroupHangup(boolean groupHangup) {
        this.groupHangup = groupHangup;
    }

    public boolean isLogout() {
        return logout;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
    }
}
