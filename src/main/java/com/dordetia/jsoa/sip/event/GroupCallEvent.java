package com.dordetia.jsoa.sip.event;

public class GroupCallEvent {
    private final String callee;

    public GroupCallEvent(String callee) {
        this.callee = callee;
    }

    public String getCallee() {
        return callee;
    }
}
