package com.dordetia.jsoa.sip.event;

public class GroupStatueEvent {
    private final String statue;
    private final String num;

    public GroupStatueEvent(String statue, String num) {
        this.statue = statue;
        this.num = num;
    }

    public String getStatue() {
        return statue;
    }

    public String getNum() {
        return num;
    }
}
