/*
 * Mutable holder for a single outprefer group string, set by the constructor and replaceable
 * through its setter.
 */
package com.dordetia.jsoa.sip.event;

public class OutPreferGroupEvent {
    private String outpreferGroup;

    public OutPreferGroupEvent(String outpreferGroup) {
        this.outpreferGroup = outpreferGroup;
    }

    public String getOutpreferGroup() {
        return outpreferGroup;
    }

    public void setOutpreferGroup(String outpreferGroup) {
        this.outpreferGroup = outpreferGroup;
    }
}
