package com.dordetia.rtp.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Random;

/**
 * Sends RTP packets from a socket to one peer, stamping the stream's SSRC.
 */
public class RtpSender {

    private final RtpSocket socket;
    private final InetAddress remoteAddress;
    private final int remotePort;
    private final int copies;
    private final long ssrc = new Random().nextInt() & 0xffffffffL;

    /** copies: how often each packet is sent (1 = once). */
    public RtpSender(RtpSocket socket, InetAddress remoteAddress, int remotePort, int copies) throws IOException {
        if (socket == null) {
            throw new IOException("no RTP socket");
        }
        this.socket = socket;
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
        this.copies = Math.max(1, copies);
    }

    public void send(RtpPacket packet) throws IOException {
        packet.setSscr(ssrc);
        DatagramPacket p = new DatagramPacket(packet.getPacket(), packet.getLength(), remoteAddress, remotePort);
        for (int i = 0; i < copies; i++) {
            socket.getDatagramSocket().send(p);
        }
    }
}
