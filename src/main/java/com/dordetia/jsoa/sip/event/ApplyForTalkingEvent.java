package com.dordetia.jsoa.sip.event;

public class ApplyForTalkingEvent {
    private String operation;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
