package com.dordetia.jsoa.sip.event;

import com.dordetia.jsoa.sip.core.State;

public class StateChangedEvent {
    private final State oldState;
    private final State newState;

    public StateChangedEvent(State oldState, State newState) {
        this.oldState = oldState;
        this.newState = newState;
    }

    public State getOldState() {
        return oldState;
    }

    public State getNewState() {
        return newState;
    }
}
