package com.dordetia.rtp.util;

/**
 * An RTP packet (RFC 3550) over a buffer whose first 12 bytes are the fixed header and the rest
 * the payload.
 */
public class RtpPacket {

    public static final int HEADER_LENGTH = 12;

    private final byte[] buffer;
    private int length;

    public RtpPacket(byte[] buffer, int length) {
        this.buffer = buffer;
        this.length = length;
        buffer[0] = (byte) 0x80;
    }

    public byte[] getPacket() {
        return buffer;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setPayloadType(int type) {
        buffer[1] = (byte) ((buffer[1] & 0x80) | (type & 0x7f));
    }

    public int getPayloadType() {
        return buffer[1] & 0x7f;
    }

    public void setMarker(boolean marker) {
        buffer[1] = (byte) (marker ? buffer[1] | 0x80 : buffer[1] & 0x7f);
    }

    public boolean hasMarker() {
        return (buffer[1] & 0x80) != 0;
    }

    public void setSequenceNumber(int seq) {
        buffer[2] = (byte) (seq >> 8);
        buffer[3] = (byte) seq;
    }

    public void setSequence(int seq) {
        setSequenceNumber(seq);
    }

    public int getSequenceNumber() {
        return ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
    }

    public void setTimestamp(long timestamp) {
        for (int i = 0; i < 4; i++) {
            buffer[4 + i] = (byte) (timestamp >> (24 - 8 * i));
        }
    }

    public long getTimestamp() {
        long t = 0;
        for (int i = 0; i < 4; i++) {
            t = (t << 8) | (buffer[4 + i] & 0xff);
        }
        return t;
    }

    public void setSscr(long ssrc) {
        for (int i = 0; i < 4; i++) {
            buffer[8 + i] = (byte) (ssrc >> (24 - 8 * i));
        }
    }
}
