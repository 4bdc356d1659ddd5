package com.dordetia.jsoa.sip.event;

public class UpdateMsgStatus {
    private final long id;
    private final int statusCode;

    public UpdateMsgStatus(long id, int statusCode) {
        this.id = id;
        this.statusCode = statusCode;
    }

    public long getId() {
        return id;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
