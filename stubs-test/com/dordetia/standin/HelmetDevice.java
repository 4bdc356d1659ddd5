// Stands in for a video helmet (a SIP terminal, a device): registers with the dispatch server and answers calls.
package com.dordetia.standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A SIP user agent over UDP on 127.0.0.1: digest REGISTER with the dispatch server, then 200 OK
 * to each INVITE (an SDP answer with the offer's media lines on its own ports) and to BYE, INFO,
 * MESSAGE and UPDATE. {@link #received()} lists the request lines it got.
 */
public class HelmetDevice {
    private static final String CRLF = "\r\n";
    private final DatagramSocket sock;
    private final String number, password;
    private final int server;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile boolean registered;

    public HelmetDevice(String number, String password, int serverPort) throws Exception {
        this.number = number;
        this.password = password;
        this.server = serverPort;
        sock = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::loop, "helmet-" + number);
        t.setDaemon(true);
        t.start();
    }

    public List<String> received() {
        return received;
    }

    /** Registers and waits up to 5 s for the 200. */
    public boolean register() throws Exception {
        send(register(null));
        for (int i = 0; i < 100 && !registered; i++) Thread.sleep(50);
        return registered;
    }

    public void stop() {
        sock.close();
    }

    private String register(String nonce) throws Exception {
        String uri = "sip:127.0.0.1:" + server;
        String auth = "";
        if (nonce != null) {
            String response = md5(md5(number + ":dispatch:" + password) + ":" + nonce + ":" + md5("REGISTER:" + uri));
            auth = "Authorization: Digest username=\"" + number + "\",realm=\"dispatch\",nonce=\"" + nonce + "\",uri=\""
                    + uri + "\",response=\"" + response + "\",algorithm=MD5" + CRLF;
        }
        return "REGISTER " + uri + " SIP/2.0" + CRLF + "Via: SIP/2.0/UDP 127.0.0.1:" + sock.getLocalPort()
                + ";branch=z9hG4bK" + System.nanoTime() + CRLF + "From: <sip:" + number + "@127.0.0.1>;tag=h" + number + CRLF
                + "To: <sip:" + number + "@127.0.0.1>" + CRLF + "Call-ID: reg-" + number + "-" + sock.getLocalPort() + CRLF
                + "CSeq: " + (nonce == null ? 1 : 2) + " REGISTER" + CRLF + "Contact: <" + contact() + ">;expires=3600" + CRLF
                + auth + "Content-Length: 0" + CRLF + CRLF;
    }

    private String contact() {
        return "sip:" + number + "@127.0.0.1:" + sock.getLocalPort();
    }

    private void loop() {
        byte[] buf = new byte[65535];
        while (!sock.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                sock.receive(p);
                handle(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                if (sock.isClosed()) return;
            }
        }
    }

    private void handle(String text) throws Exception {
        String[] parts = text.split("\r\n\r\n", 2);
        String head = parts[0], body = parts.length > 1 ? parts[1] : "";
        String first = head.split("\r\n")[0];
        if (first.startsWith("SIP/2.0")) {
            if (head.contains("CSeq: 1 REGISTER") && first.startsWith("SIP/2.0 401")) {
                Matcher n = Pattern.compile("nonce=\"([^\"]+)\"").matcher(head);
                if (n.find()) send(register(n.group(1)));
            } else if (head.contains("REGISTER") && first.startsWith("SIP/2.0 200")) {
                registered = true;
            }
            return;
        }
        String method = first.split(" ")[0];
        received.add(first.substring(0, first.lastIndexOf(' ')));
        if (method.equals("ACK")) return;
        StringBuilder r = new StringBuilder("SIP/2.0 200 OK" + CRLF);
        for (String line : head.split("\r\n")) {
            String name = line.split(":", 2)[0].trim().toLowerCase();
            if (name.equals("via") || name.equals("from") || name.equals("call-id") || name.equals("cseq")) {
                r.append(line).append(CRLF);
            } else if (name.equals("to")) {
                r.append(line).append(line.contains("tag=") ? "" : ";tag=h" + number).append(CRLF);
            }
        }
        String answer = method.equals("INVITE") ? answer(body) : "";
        r.append("Contact: <").append(contact()).append(">").append(CRLF);
        if (!answer.isEmpty()) r.append("Content-Type: application/sdp").append(CRLF);
        r.append("Content-Length: ").append(answer.getBytes(StandardCharsets.UTF_8).length).append(CRLF).append(CRLF).append(answer);
        send(r.toString());
    }

    /** The offer's media lines, each on a port of this device, first format kept. */
    private String answer(String offer) {
        StringBuilder sdp = new StringBuilder("v=0" + CRLF + "o=- 1 1 IN IP4 127.0.0.1" + CRLF + "s=-" + CRLF
                + "c=IN IP4 127.0.0.1" + CRLF + "t=0 0" + CRLF);
        Matcher m = Pattern.compile("m=(\\w+) \\d+ (\\S+) (\\d+)[^\\r\\n]*").matcher(offer);
        int port = 40000 + sock.getLocalPort() % 1000 * 10;
        while (m.find()) {
            sdp.append("m=").append(m.group(1)).append(' ').append(port).append(' ').append(m.group(2)).append(' ')
                    .append(m.group(3)).append(CRLF);
            Matcher map = Pattern.compile("a=rtpmap:" + m.group(3) + " (\\S+)").matcher(offer);
            if (map.find()) sdp.append("a=rtpmap:").append(m.group(3)).append(' ').append(map.group(1)).append(CRLF);
            sdp.append("a=sendrecv").append(CRLF);
            port += 2;
        }
        return sdp.toString();
    }

    private void send(String text) throws Exception {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        sock.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), server));
    }

    private static String md5(String s) throws Exception {
        StringBuilder out = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
