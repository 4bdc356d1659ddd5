package com.dordetia.sip.implement;

import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The second terminal of the call tests: a small SIP user agent over raw UDP on 127.0.0.1 that
 * registers on the dispatch stand-in, and sends and answers the requests of a one-to-one call.
 */
public class SipPeer implements AutoCloseable {

    final String number;
    private final DatagramSocket sock, rtcp;
    private final InetSocketAddress server;
    private final List<Object[]> inbox = new ArrayList<>();
    private int cseq = 1;
    private String callId, fromTag, toTag, target, contact;

    public SipPeer(String number, int serverPort) throws Exception {
        this.number = number;
        sock = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        rtcp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        rtcp.setSoTimeout(5000);
        server = new InetSocketAddress("127.0.0.1", serverPort);
        contact = "<sip:" + number + "@127.0.0.1:" + sock.getLocalPort() + ">";
        Thread t = new Thread(() -> {
            byte[] buf = new byte[65536];
            while (!sock.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    sock.receive(p);
                    synchronized (inbox) {
                        inbox.add(new Object[]{new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8), p.getSocketAddress()});
                        inbox.notifyAll();
                    }
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public void register(String password) throws Exception {
        String uri = "sip:127.0.0.1:" + server.getPort();
        String head = "REGISTER " + uri + " SIP/2.0\r\nFrom: <sip:" + number + "@127.0.0.1>;tag=r" + number
                + "\r\nTo: <sip:" + number + "@127.0.0.1>\r\nCall-ID: reg" + number + "\r\nContact: " + contact
                + "\r\nExpires: 3600\r\n";
        send(request(head, "REGISTER", null), server);
        String challenge = await("^SIP/2.0 401");
        String nonce = find(challenge, "nonce=\"([^\"]+)\"");
        String response = md5(md5(number + ":dispatch:" + password) + ":" + nonce + ":" + md5("REGISTER:" + uri));
        send(request(head + "Authorization: Digest username=\"" + number + "\",realm=\"dispatch\",nonce=\"" + nonce
                + "\",uri=\"" + uri + "\",response=\"" + response + "\",algorithm=MD5\r\n", "REGISTER", null), server);
        await("^SIP/2.0 200");
    }

    /** Header lines added to each request of the dialog (a group call's Ptt-Extension). */
    public String headers = "";

    /** Sends an INVITE with an audio offer to a number through the server. */
    public void invite(String to) throws Exception {
        callId = "peer" + System.nanoTime();
        fromTag = "p" + System.nanoTime();
        toTag = null;
        target = "sip:" + to + "@127.0.0.1:" + server.getPort();
        send(request(null, "INVITE", sdp()), server);
    }

    /** ACKs a 2xx to the INVITE, taking the dialog's remote tag and target from it. */
    public void ack(String ok) throws Exception {
        toTag = find(ok, "(?mi)^To:.*;tag=([^;\\s]+)");
        target = find(ok, "(?mi)^Contact:\\s*<([^>]+)>");
        send(request(null, "ACK", null), server);
    }

    void cancel() throws Exception {
        send(request(null, "CANCEL", null), server);
    }

    public void bye() throws Exception {
        send(request(null, "BYE", null), server);
    }

    public void info() throws Exception {
        send(request(null, "INFO", null), server);
    }

    /** Answers a request of the app with the given status (an INVITE answer carries the SDP). */
    public void reply(String req, int status, String reason) throws Exception {
        StringBuilder sb = new StringBuilder("SIP/2.0 " + status + " " + reason + "\r\n");
        for (String line : req.split("\r\n")) {
            String l = line.toLowerCase();
            if (l.startsWith("via:") || l.startsWith("from:") || l.startsWith("call-id:") || l.startsWith("cseq:")) {
                sb.append(line).append("\r\n");
            } else if (l.startsWith("to:")) {
                sb.append(line).append(line.contains(";tag=") ? "" : ";tag=a" + number).append("\r\n");
            }
        }
        String body = req.startsWith("INVITE") && status == 200 ? sdp() : null;
        if (req.startsWith("INVITE")) {
            callId = find(req, "(?mi)^Call-ID:\\s*(\\S+)");
            fromTag = "a" + number;
            toTag = find(req, "(?mi)^From:.*;tag=([^;\\s]+)");
            target = find(req, "(?mi)^Contact:\\s*<([^>]+)>");
            sb.append("Contact: ").append(contact).append("\r\n");
        }
        send(finish(sb, body), server);
    }

    /** The first message received since the last match in which the regular expression is found. */
    public String await(String regex) throws InterruptedException {
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        long end = System.currentTimeMillis() + 10000;
        synchronized (inbox) {
            while (true) {
                for (int i = 0; i < inbox.size(); i++) {
                    String m = (String) inbox.get(i)[0];
                    if (pattern.matcher(m).find()) {
                        inbox.subList(0, i + 1).clear();
                        return m;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) throw new AssertionError(number + " got no " + regex + " in " + inbox.size() + " messages");
                inbox.wait(left);
            }
        }
    }

    /** The next packet on the RTCP port next to the offered/answered audio port. */
    byte[] rtcp() throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
        rtcp.receive(p);
        return java.util.Arrays.copyOf(p.getData(), p.getLength());
    }

    private byte[] request(String head, String method, String body) {
        if (head == null) {
            boolean sameTx = method.equals("ACK") || method.equals("CANCEL");
            head = method + " " + target + " SIP/2.0\r\nFrom: <sip:" + number + "@127.0.0.1>;tag=" + fromTag
                    + "\r\nTo: <" + target.replaceFirst(":\\d+$", "") + ">" + (toTag == null ? "" : ";tag=" + toTag)
                    + "\r\nCall-ID: " + callId + "\r\nContact: " + contact + "\r\n" + headers;
            if (sameTx) cseq--;
        }
        int n = cseq++;
        String branch = "z9hG4bK" + sock.getLocalPort() + "p" + n + (method.equals("CANCEL") ? "INVITE" : method);
        StringBuilder sb = new StringBuilder(head.replaceFirst("\r\n", "\r\nVia: SIP/2.0/UDP 127.0.0.1:"
                + sock.getLocalPort() + ";rport;branch=" + branch + "\r\nMax-Forwards: 70\r\nCSeq: " + n + " " + method + "\r\n"));
        return finish(sb, body);
    }

    /** A media section put before the audio line of this terminal's SDP (a video call's answer). */
    public String videoMedia = "";

    private String sdp() {
        return "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n" + videoMedia + "m=audio "
                + (rtcp.getLocalPort() - 1) + " RTP/AVP 3 127\r\na=rtpmap:3 GSM/8000\r\na=rtpmap:127 telephone-event/8000\r\n";
    }

    private static byte[] finish(StringBuilder sb, String body) {
        if (body != null) sb.append("Content-Type: application/sdp\r\n");
        sb.append("Content-Length: ").append(body == null ? 0 : body.length()).append("\r\n\r\n");
        if (body != null) sb.append(body);
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void send(byte[] data, SocketAddress to) throws Exception {
        sock.send(new DatagramPacket(data, data.length, to));
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Override
    public void close() {
        sock.close();
        rtcp.close();
    }
}
