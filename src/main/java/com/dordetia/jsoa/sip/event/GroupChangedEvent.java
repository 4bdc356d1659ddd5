package com.dordetia.jsoa.sip.event;

public class GroupChangedEvent {
    private final String group;

    public GroupChangedEvent(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }
}
