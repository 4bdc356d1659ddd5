/*
 * Holds one operation string, set at construction and only read afterwards.
 */
package com.dordetia.jsoa.sip.event;

public class VideoMeetAudioEvent {
    private String operation;

    public VideoMeetAudioEvent(String operation) {
        this.operation = operation;
    }

    public String getOperation() {
        return operation;
    }
}
