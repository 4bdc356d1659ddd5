package com.dordetia.jsoa.sip.event;

import com.dordetia.jsoa.sip.core.State;

public class CallStateEvent {
    private final State state;
    private final String channel;
    private final String phoneNum;
    private int statusCode;

    public CallStateEvent(State state, String channel, String phoneNum) {
        this.state = state;
        this.channel = channel;
        this.phoneNum = phoneNum;
    }

    public State getState() {
        return state;
    }

    public String getChannel() {
        return channel;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
