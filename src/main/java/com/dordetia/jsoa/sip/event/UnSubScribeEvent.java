package com.dordetia.jsoa.sip.event;

public class UnSubScribeEvent {
    public String groupNo;

    public UnSubScribeEvent(String groupNo) {
        this.groupNo = groupNo;
    }
}
