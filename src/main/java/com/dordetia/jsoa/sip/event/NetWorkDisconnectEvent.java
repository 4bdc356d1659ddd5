package com.dordetia.jsoa.sip.event;

public class NetWorkDisconnectEvent {
    private final String channel;

    public NetWorkDisconnectEvent(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
