package com.dordetia.jsoa.sip.event;

public class GroupEvent {
    private final String group;
    private final String defaultGroup;

    public GroupEvent(String group, String defaultGroup) {
        this.group = group;
        this.defaultGroup = defaultGroup;
    }

    public String getGroup() {
        return group;
    }

    public String getDefaultGroup() {
        return defaultGroup;
    }
}
