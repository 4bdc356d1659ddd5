package com.dordetia.jsoa.sip.event;

public class DtmfEvent {
    private final int value;

    public DtmfEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
