package com.dordetia.jsoa.sip.core;

/**
 * Registration, call and floor states. The code is the constant's position, the text its name in words.
 */
public enum State {
    NONE("none"),
    UNKNOWN("unknown"),
    UNREACHABLE("unreachable"),
    REGISTERING("registering"),
    REGISTERED("registered"),
    UNREGISTERED("unregistered"),
    REGISTERED_FAIL("registered fail"),
    REGISTERED_TIMEOUT("registered timeout"),
    NETWORK_EXCEPTION("network exception"),
    INCOMING("incoming"),
    OUTBOUND("outbound"),
    IN_INCOMING_CALL("in incoming call"),
    IN_OUTBOUND_CALL("in outbound call"),
    INCOMING_HANG_UP("incoming hang up"),
    OUTBOUND_HANG_UP("outbound hang up"),
    IN_WAIT_PLAYER_VIDEO("in wait player video"),
    OUT_WAIT_PLAYER_VIDEO("out wait player video"),
    IN_PLAYER_VIDEO("in player video"),
    OUT_PLAYER_VIDEO("out player video"),
    INCOMING_VIDEO_HANG_UP("incoming video hang up"),
    OUTBOUND_VIDEO_HANG_UP("outbound video hang up"),
    IN_WAIT_GROUP_CALL("in wait group call"),
    OUT_WAIT_GROUP_CALL("out wait group call"),
    IN_GROUP_CALL("in group call"),
    OUT_GROUP_CALL("out group call"),
    GROUP_HANG_UP("group hang up"),
    GROUP_NOT_ESTABLISHED("group not established"),
    PTT_CREATE_ERROR("ptt create error"),
    IDLE("idle"),
    HAVE_RIGHT("have right"),
    NO_RIGHT("no right"),
    TALK_APPLYING("talk applying"),
    SC_APPLYING("sc applying"),
    SC_HAVE_RIGHT("sc have right"),
    SC_HAVENOT_RIGHT("sc havenot right");

    private final String text;

    State(String text) {
        this.text = text;
    }

    public String getCode() {
        return String.valueOf(ordinal());
    }

    public String getText() {
        return text;
    }
}
