/*
 * Mutable pair of a sender URI and a string id; both are set by the constructor and can be
 * replaced through setters, and the class carries no other data.
 */
package com.dordetia.jsoa.sip.event;

import custom.javax.sip.address.URI;

public class ReceiverEventEvent {
    private URI fromCaller;
    private String id;

    public ReceiverEventEvent(URI fromCaller, String id) {
        this.fromCaller = fromCaller;
        this.id = id;
    }

    public URI getFromCaller() {
        return fromCaller;
    }

    public void setFromCaller(URI fromCaller) {
        this.fromCaller = fromCaller;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
