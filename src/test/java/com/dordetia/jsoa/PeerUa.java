package com.dordetia.jsoa;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The other terminal of the message tests: a SIP user agent over UDP on 127.0.0.1 that registers on
 * the dispatch stand-in (digest), answers each request 200 and keeps the MESSAGEs, and sends
 * MESSAGEs.
 */
public class PeerUa {

    public final String user;
    /** Each MESSAGE received, as its whole text. */
    public final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> responses = new LinkedBlockingQueue<>();
    private final Set<String> transactions = new HashSet<>();
    private final DatagramSocket sock;
    private final InetSocketAddress server;
    private final String host;
    private int seq;

    public PeerUa(String user, int serverPort) throws IOException {
        this.user = user;
        sock = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        server = new InetSocketAddress("127.0.0.1", serverPort);
        host = "127.0.0.1:" + sock.getLocalPort();
        Thread t = new Thread(this::receive, "peer-" + user);
        t.setDaemon(true);
        t.start();
    }

    public void register(String password) throws Exception {
        String uri = "sip:127.0.0.1:" + server.getPort();
        String challenge = request("REGISTER", uri, user, "", null, null);
        String nonce = challenge.replaceAll("(?s).*nonce=\"([^\"]*)\".*", "$1");
        String ha1 = md5(user + ":dispatch:" + password), ha2 = md5("REGISTER:" + uri);
        String auth = "Authorization: Digest username=\"" + user + "\",realm=\"dispatch\",nonce=\"" + nonce
                + "\",uri=\"" + uri + "\",response=\"" + md5(ha1 + ":" + nonce + ":" + ha2) + "\",algorithm=MD5\r\n";
        String ok = request("REGISTER", uri, user, auth + "Expires: 3600\r\n", null, null);
        if (!ok.startsWith("SIP/2.0 200")) throw new IOException(ok);
    }

    /** Sends a MESSAGE and returns the final status code (0 when none came). */
    public int sendMessage(String to, String contentType, String body) throws Exception {
        String r = request("MESSAGE", "sip:" + to + "@127.0.0.1:" + server.getPort(), to, "", contentType, body);
        return r == null ? 0 : Integer.parseInt(r.split(" ")[1]);
    }

    public void close() {
        sock.close();
    }

    private synchronized String request(String method, String uri, String to, String extra, String type, String body)
            throws Exception {
        String n = ++seq + "x" + sock.getLocalPort();
        byte[] content = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        String text = method + " " + uri + " SIP/2.0\r\nVia: SIP/2.0/UDP " + host + ";branch=z9hG4bKpeer" + user + n
                + ";rport\r\nMax-Forwards: 70\r\nFrom: <sip:" + user + "@127.0.0.1:" + server.getPort() + ">;tag=p" + n
                + "\r\nTo: <sip:" + to + "@127.0.0.1:" + server.getPort() + ">\r\nCall-ID: peer" + user + n + "@127.0.0.1"
                + "\r\nCSeq: " + seq + " " + method + "\r\nContact: <sip:" + user + "@" + host + ">\r\n" + extra
                + (type == null ? "" : "Content-Type: " + type + "\r\n") + "Content-Length: " + content.length + "\r\n\r\n";
        send(text, content, server);
        for (String r; (r = responses.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (r.contains("peer" + user + n + "@")) return r;
        }
        return null;
    }

    private void receive() {
        byte[] buf = new byte[65535];
        while (!sock.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                sock.receive(p);
                String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                if (text.startsWith("SIP/2.0 1")) continue;
                if (text.startsWith("SIP/2.0")) {
                    responses.add(text);
                    continue;
                }
                StringBuilder reply = new StringBuilder("SIP/2.0 200 OK\r\n"), transaction = new StringBuilder();
                for (String line : text.substring(0, text.indexOf("\r\n\r\n")).split("\r\n")) {
                    String name = line.split(":")[0].trim();
                    if (name.equalsIgnoreCase("To")) line += line.contains("tag=") ? "" : ";tag=peer";
                    if (name.matches("(?i)Via|From|To|Call-ID|CSeq")) reply.append(line).append("\r\n");
                    if (name.matches("(?i)Call-ID|CSeq")) transaction.append(line);
                }
                send(reply.append("Content-Length: 0\r\n\r\n").toString(), new byte[0],
                        (InetSocketAddress) p.getSocketAddress());
                // a MESSAGE sent again (its answer came late, on a busy machine) is queued once
                if (text.startsWith("MESSAGE") && transactions.add(transaction.toString())) messages.add(text);
            } catch (IOException e) {
                return;
            }
        }
    }

    private void send(String head, byte[] body, InetSocketAddress to) throws IOException {
        byte[] h = head.getBytes(StandardCharsets.UTF_8), data = new byte[h.length + body.length];
        System.arraycopy(h, 0, data, 0, h.length);
        System.arraycopy(body, 0, data, h.length, body.length);
        sock.send(new DatagramPacket(data, data.length, to));
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
