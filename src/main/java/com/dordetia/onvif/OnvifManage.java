package com.dordetia.onvif;

import android.content.SharedPreferences;
import android.util.Base64;

import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Relays the video of the ONVIF camera set in the preferences (onvifUri/onvifUser/onvifPwd, its RTSP
 * stream) to the peer of a video call: RTSP DESCRIBE/SETUP/PLAY with RTP interleaved on the TCP
 * connection, each video RTP packet sent on from the local RTP port with the call's payload type.
 */
public class OnvifManage {
    private static final String TAG = "OnvifManage";
    private volatile Socket rtsp;
    private volatile DatagramSocket rtp;
    private volatile boolean closed;
    private int cseq;

    public void onvifStart(final String ip, final int remotePort, final int payloadType, final int localPort) {
        closed = false;
        SharedPreferences prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        final String uri = prefs.getString("onvifUri", "");
        final String user = prefs.getString("onvifUser", "");
        final String pwd = prefs.getString("onvifPwd", "");
        new Thread(new Runnable() {
            public void run() {
                try {
                    relay(uri, user, pwd, new InetSocketAddress(ip, remotePort), payloadType, localPort);
                } catch (IOException | IllegalArgumentException e) {
                    DordetiaLog.e(TAG, "onvif relay ended: " + e);
                }
            }
        }, "onvif").start();
    }

    private void relay(String uri, String user, String pwd, InetSocketAddress peer, int payloadType, int localPort) throws IOException {
        URI u = URI.create(uri);
        rtsp = new Socket(u.getHost(), u.getPort() > 0 ? u.getPort() : 554);
        rtp = new DatagramSocket(localPort);
        if (closed) {
            onvifClose();
            return;
        }
        DataInputStream in = new DataInputStream(rtsp.getInputStream());
        OutputStream out = rtsp.getOutputStream();
        String auth = user.isEmpty() ? "" : "Authorization: Basic "
                + Base64.encodeToString((user + ":" + pwd).getBytes("UTF-8"), Base64.NO_WRAP) + "\r\n";
        String sdp = request(in, out, "DESCRIBE " + uri, auth + "Accept: application/sdp\r\n");
        String control = uri;
        int video = sdp.indexOf("m=video");
        int at = video < 0 ? -1 : sdp.indexOf("a=control:", video);
        if (at >= 0) {
            String c = sdp.substring(at + 10).split("\r?\n")[0].trim();
            control = c.startsWith("rtsp://") ? c : uri + (uri.endsWith("/") ? "" : "/") + c;
        }
        String setup = request(in, out, "SETUP " + control, auth + "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n");
        String session = header(setup, "Session").split(";")[0];
        request(in, out, "PLAY " + uri, auth + "Session: " + session + "\r\n");
        while (true) {
            if (in.readUnsignedByte() != '$') continue;
            int channel = in.readUnsignedByte();
            byte[] packet = new byte[in.readUnsignedShort()];
            in.readFully(packet);
            if (channel == 0 && packet.length > 12) {
                packet[1] = (byte) ((packet[1] & 0x80) | (payloadType & 0x7f));
                rtp.send(new DatagramPacket(packet, packet.length, peer));
            }
        }
    }

    /** Sends one request and returns the response head and body; fails on a status other than 2xx. */
    private String request(DataInputStream in, OutputStream out, String line, String headers) throws IOException {
        out.write((line + " RTSP/1.0\r\nCSeq: " + (++cseq) + "\r\n" + headers + "\r\n").getBytes("UTF-8"));
        out.flush();
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            head.append((char) in.readUnsignedByte());
        }
        String response = head.toString();
        if (!response.startsWith("RTSP/1.0 2")) {
            throw new IOException(line + ": " + response.split("\r\n")[0]);
        }
        String length = header(response, "Content-Length");
        if (!length.isEmpty()) {
            byte[] body = new byte[Integer.parseInt(length)];
            in.readFully(body);
            response += new String(body, "UTF-8");
        }
        return response;
    }

    private static String header(String response, String name) {
        for (String h : response.split("\r\n")) {
            if (h.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
                return h.substring(name.length() + 1).trim();
            }
        }
        return "";
    }

    public void onvifClose() {
        closed = true;
        try {
            if (rtsp != null) rtsp.close();
        } catch (IOException ignored) {
        }
        if (rtp != null) rtp.close();
    }
}
