package com.dordetia.jsoa.sip.event;

import com.dordetia.jsoa.sip.core.State;

public class GroupStateEvent {
    private final State state;

    public GroupStateEvent(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
