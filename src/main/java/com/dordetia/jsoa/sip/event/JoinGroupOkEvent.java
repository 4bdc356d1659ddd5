package com.dordetia.jsoa.sip.event;

public class JoinGroupOkEvent {
    private final String callee;
    private boolean autoChangeGroup;

    public JoinGroupOkEvent(String callee) {
        this.callee = callee;
    }

    public String getCallee() {
        return callee;
    }

    public boolean isAutoChangeGroup() {
        return autoChangeGroup;
    }

    public void setAutoChangeGroup(boolean autoChangeGroup) {
        this.autoChangeGroup = autoChangeGroup;
    }
}
