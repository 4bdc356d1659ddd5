package com.dordetia.jsoa.sip.event;

public class ChangeGroupEvent {
    private final String callee;
    private String clickGroupName;

    public ChangeGroupEvent(String callee) {
        this.callee = callee;
    }

    public String getCallee() {
        return callee;
    }

    public String getClickGroupName() {
        return clickGroupName;
    }

    public void setClickGroupName(String clickGroupName) {
        this.clickGroupName = clickGroupName;
    }
}
