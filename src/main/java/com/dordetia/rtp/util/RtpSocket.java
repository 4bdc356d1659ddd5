package com.dordetia.rtp.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * The UDP socket an RTP stream sends from and receives on.
 */
public class RtpSocket {

    private final DatagramSocket socket;

    public RtpSocket(int localPort) throws SocketException {
        socket = new DatagramSocket(localPort);
    }

    public DatagramSocket getDatagramSocket() {
        return socket;
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    /** Receives one packet into rtpPacket's buffer and sets its length. */
    public void receive(RtpPacket rtpPacket) throws IOException {
        DatagramPacket p = new DatagramPacket(rtpPacket.getPacket(), rtpPacket.getPacket().length);
        socket.receive(p);
        rtpPacket.setLength(p.getLength());
    }

    public void close() {
        socket.close();
    }
}
