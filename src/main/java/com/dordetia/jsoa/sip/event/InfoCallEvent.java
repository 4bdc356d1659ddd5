package com.dordetia.jsoa.sip.event;

public class InfoCallEvent {
    private final String opertion;

    public InfoCallEvent(String opertion) {
        this.opertion = opertion;
    }

    public String getOpertion() {
        return opertion;
    }
}
