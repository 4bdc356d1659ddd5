package com.dordetia.jsoa.sip.event;

public class SendMessageEvent {
    private final String message;

    public SendMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
