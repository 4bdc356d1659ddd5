package com.dordetia.jsoa.sip.event;

import com.dordetia.jsoa.sip.core.State;

public class ResumeListeningEvent {
    private final State groupState;

    public ResumeListeningEvent(State groupState) {
        this.groupState = groupState;
    }

    public State getGroupState() {
        return groupState;
    }
}
