package com.dordetia.jsoa.sip.event;

public class SubScribeEvent {
    private String curGroupID;

    public String getCurGroupID() {
        return curGroupID;
    }

    public void setCurGroupID(String curGroupID) {
        this.curGroupID = curGroupID;
    }
}
