package com.dordetia.jsoa.sip.event;

public class SubscribeDynamicGroupEvent {
    private final int expires;
    private final boolean isNew;

    public SubscribeDynamicGroupEvent(int expires, boolean isNew) {
        this.expires = expires;
        this.isNew = isNew;
    }

    public int getExpires() {
        return expires;
    }

    public boolean isNew() {
        return isNew;
    }
}
