/*
 * Mutable pair of a sender URI and an event id string; both are set in the constructor and can be
 * replaced through setters, and the class has no other state or behaviour.
 */
package com.dordetia.jsoa.sip.event;

import custom.javax.sip.address.URI;

public class ReceiverInstructEvent {
    private URI fromCaller;
    private String eventId;

    public ReceiverInstructEvent(URI fromCaller, String eventId) {
        this.fromCaller = fromCaller;
        this.eventId = eventId;
    }

    public URI getFromCaller() {
        return fromCaller;
    }

    public void setFromCaller(URI fromCaller) {
        this.fromCaller = fromCaller;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
