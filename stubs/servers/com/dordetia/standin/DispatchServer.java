// Stands in for the dispatch server (SIP PBX/dispatch server), a server that commands terminals.
package com.dordetia.standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SIP over UDP on 127.0.0.1, answering from its user/group table. The message forms are the ones
 * the app's SIP client sends and parses:
 * <ul>
 * <li>REGISTER: 401 with {@code WWW-Authenticate: Digest realm, nonce, algorithm=MD5} (and
 * {@code qop="auth"} after {@link #setQop}); with an Authorization whose RFC 2617 MD5 response
 * fits the password: 200 with {@code Contact;expires},
 * {@code Expires} and a text/plain body {@code "group:name,num;name,num\r\ndefault:name,num\r\n"}
 * (the user's groups, SipManager.handleGroupContent); otherwise 403. Expires 0 unregisters.</li>
 * <li>SUBSCRIBE: 200 (Expires, Contact, To tag), then NOTIFY in that dialog with the Event echoed
 * and Subscription-State: {@code dordetia-struct} -> application/json organisation tree
 * {@code {"deptId","deptName","children":[{"deptId","deptName","sipAccount","lvl","sipType"}]}}
 * (SipUtil.parseORGJson); {@code ptt-server} -> the group list as in the REGISTER 200;
 * {@code presence} to a group number -> application/pidf+xml
 * {@code <tuple id=group><status>PTT_AVAILABLE|PTT_UNAVAILABLE</status><ex:exten id="num<name>">
 * <es:status>PTT_EXT_TALKING|LISTENING|VALID|UNAVAILABLE</es:status></ex:exten></tuple>}
 * (SipUtil.parseXml, as the SUBSCRIBE's Accept asks); sent again on each change of the group.</li>
 * <li>INVITE to a group number ({@code Ptt-Extension: ceictptt create|join}): 200 with an SDP answer
 * on the server's RTP port (the talker's RTP is relayed to the others) and
 * {@code Ptt-Extension: ceictptt <talker>} while someone talks. Create also asks for the floor: once
 * granted, the server INVITEs the registered members not yet in the call ({@code Ptt-Extension:
 * ceictptt <talker>}, SDP offer) and ACKs their answer.
 * INFO {@code ceictptt request} -> 200 with {@code ceictptt accept|reject}; {@code ceictptt cancel}
 * -> 200; each floor change reaches every member as INFO {@code ceictptt status 1|0 <number>}.
 * BYE leaves; the creator's BYE also ends the call for the members it brought in (BYE to each).</li>
 * <li>Requests to a user (INVITE, ACK, BYE, CANCEL, INFO, MESSAGE, UPDATE): relayed statelessly to
 * the registered contact (own Via on top, Request-URI rewritten), responses relayed back; 404 for
 * an unknown or unregistered number. Single-call PTT INFO {@code ceictptt request|cancel} is
 * answered here (accept/reject) and reaches the peer as {@code ceictptt status 1|0 <number>}.</li>
 * </ul>
 */
public class DispatchServer {

    private static final String REALM = "dispatch", OWN = "z9hG4bKds", FWD = "z9hG4bKfw";
    private static final String CRLF = "\r\n";

    private final int wantedPort;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Leg> legs = new HashMap<>();
    private final Map<String, Sub> subs = new HashMap<>();
    private final Map<String, String> floor = new HashMap<>();
    private final Map<String, Object[]> answered = new LinkedHashMap<String, Object[]>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object[]> e) {
            return size() > 500;
        }
    };
    private final Map<String, byte[]> pending = new HashMap<>();
    private final Set<String> seen = new HashSet<>(), nonces = new HashSet<>();
    private final List<String> received = new ArrayList<>();
    private final Random random = new Random();
    private DatagramSocket sock, rtp;
    private ScheduledExecutorService timer;
    private String host;
    private int seq;
    private volatile boolean qop;

    public DispatchServer(int port) {
        this.wantedPort = port;
    }

    /** Offers qop="auth" in the REGISTER challenge, as most digest servers do. */
    public void setQop(boolean qop) {
        this.qop = qop;
    }

    public int getPort() {
        return sock == null ? wantedPort : sock.getLocalPort();
    }

    public synchronized void addUser(String number, String password, String name) {
        users.put(number, new User(number, password, name));
    }

    public synchronized void addGroup(String number, String name, String... memberNumbers) {
        groups.put(number, new Group(number, name, memberNumbers));
    }

    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public void start() throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        sock = new DatagramSocket(new InetSocketAddress(lo, wantedPort));
        rtp = new DatagramSocket(new InetSocketAddress(lo, 0));
        host = "127.0.0.1:" + sock.getLocalPort();
        timer = Executors.newSingleThreadScheduledExecutor();
        loop(sock, true);
        loop(rtp, false);
    }

    public void stop() {
        if (timer != null) timer.shutdownNow();
        if (sock != null) sock.close();
        if (rtp != null) rtp.close();
    }

    private void loop(final DatagramSocket s, final boolean sip) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[65535];
            while (!s.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    s.receive(p);
                    InetSocketAddress src = (InetSocketAddress) p.getSocketAddress();
                    if (sip) {
                        Msg m = Msg.parse(new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1));
                        if (m != null) handle(m, src);
                    } else {
                        relayRtp(p, src);
                    }
                } catch (Exception e) {
                    if (!s.isClosed()) e.printStackTrace();
                }
            }
        }, sip ? "dispatch-sip" : "dispatch-rtp");
        t.setDaemon(true);
        t.start();
    }

    // ---- requests ----

    private synchronized void handle(Msg m, InetSocketAddress src) {
        if (m.method == null) {
            response(m);
            return;
        }
        int vi = m.index("Via");
        if (vi < 0 || m.get("CSeq") == null || m.get("Call-ID") == null) return;
        String via = m.headers.get(vi)[1];
        if (!via.contains("received=")) via += ";received=" + src.getAddress().getHostAddress();
        m.headers.get(vi)[1] = via.replaceFirst(";rport(?=;|$)", ";rport=" + src.getPort());
        String key = param(via, "branch") + " " + m.get("CSeq");
        if (seen.add(key)) received.add(m.method + " " + m.uri);
        Object[] old = answered.get(key);
        if (old != null) {
            send((byte[]) old[0], (InetSocketAddress) old[1]);
        } else if (m.method.equals("REGISTER")) {
            register(m);
        } else if (m.method.equals("SUBSCRIBE")) {
            subscribe(m, src);
        } else {
            route(m, src);
        }
    }

    private void register(Msg m) {
        String number = userOf(uriOf(m.get("To")));
        User u = users.get(number);
        Map<String, String> a = authParams(m.get("Authorization"));
        if (a == null || !nonces.contains(a.get("nonce"))) {
            String nonce = Long.toHexString(random.nextLong());
            nonces.add(nonce);
            reply(m, m.reply(401, "Unauthorized", newTag()).add("WWW-Authenticate",
                    "Digest realm=\"" + REALM + "\",nonce=\"" + nonce + "\",algorithm=MD5" + (qop ? ",qop=\"auth\"" : "")));
            return;
        }
        String ha1 = md5(a.get("username") + ":" + REALM + ":" + (u == null ? "" : u.password));
        String ha2 = md5(m.method + ":" + a.get("uri"));
        String expect = a.get("qop") == null ? md5(ha1 + ":" + a.get("nonce") + ":" + ha2)
                : md5(ha1 + ":" + a.get("nonce") + ":" + a.get("nc") + ":" + a.get("cnonce") + ":" + a.get("qop") + ":" + ha2);
        if (u == null || !number.equals(a.get("username")) || !expect.equalsIgnoreCase(a.get("response"))) {
            reply(m, m.reply(403, "Forbidden", newTag()));
            return;
        }
        String contact = m.get("Contact");
        String exp = contact == null ? "" : param(contact, "expires");
        int expires = toInt(exp.isEmpty() ? m.get("Expires") : exp, 3600);
        Msg r = m.reply(200, "OK", newTag());
        boolean off = expires == 0 || contact == null || contact.trim().equals("*");
        if (u.addr != null && (off || !u.addr.equals(address(uriOf(contact))))) dropAt(u.addr);
        if (off) {
            u.contact = null;
        } else {
            u.contact = uriOf(contact);
            u.addr = address(u.contact);
            u.until = System.currentTimeMillis() + expires * 1000L;
            r.add("Contact", "<" + u.contact + ">;expires=" + expires).add("Expires", "" + expires)
                    .body("text/plain", groupList(number));
        }
        reply(m, r);
        for (Group g : groups.values()) if (g.members.contains(number)) presenceChanged(g);
    }

    private void subscribe(Msg m, InetSocketAddress src) {
        String event = m.get("Event") == null ? "" : m.get("Event");
        String type = event.split(";")[0].trim();
        Group g = groups.get(userOf(m.uri));
        if (!type.equals("dordetia-struct") && !type.equals("ptt-server") && !(type.equals("presence") && g != null)) {
            reply(m, m.reply(type.equals("presence") ? 404 : 489, type.equals("presence") ? "Not Found" : "Bad Event", newTag()));
            return;
        }
        Sub s = subs.get(m.get("Call-ID"));
        if (s == null) {
            s = new Sub(dialog(m, src), type, g, userOf(uriOf(m.get("From"))));
            subs.put(s.d.callId, s);
        }
        int expires = toInt(m.get("Expires"), 3600);
        reply(m, m.reply(200, "OK", s.d.localTag).add("Expires", "" + expires).add("Contact", "<" + s.d.localUri + ">"));
        s.event = event;
        s.state = expires > 0 ? "active;expires=" + expires : "terminated;reason=timeout";
        notify(s);
        if (expires == 0) subs.remove(s.d.callId);
    }

    /** A terminal that unregisters or registers from a new address leaves its calls and subscriptions. */
    private void dropAt(InetSocketAddress old) {
        subs.values().removeIf(s -> old.equals(s.d.addr));
        for (Leg l : new ArrayList<>(legs.values())) {
            if (!old.equals(l.d.addr)) continue;
            legs.remove(l.d.callId);
            l.group.legs.remove(l);
            if (l.group.talker == l) setTalker(l.group, null);
        }
    }

    private void notify(Sub s) {
        String[] body;
        if (s.type.equals("dordetia-struct")) body = new String[]{"application/json", orgJson()};
        else if (s.type.equals("ptt-server")) body = new String[]{"text/plain", groupList(s.subscriber)};
        else body = new String[]{"application/pidf+xml", presenceXml(s.group)};
        request(s.d, "NOTIFY", body, "Event", s.event, "Subscription-State", s.state);
    }

    private void presenceChanged(Group g) {
        for (Sub s : subs.values()) if (s.group == g) notify(s);
    }

    private void route(Msg m, InetSocketAddress src) {
        String callId = m.get("Call-ID"), user = userOf(m.uri);
        Leg leg = legs.get(callId);
        if (leg != null || (user != null && groups.containsKey(user))) {
            group(m, src, leg != null ? leg.group : groups.get(user), leg);
            return;
        }
        User u = registeredUser(m.uri);
        if (u == null) {
            if (!m.method.equals("ACK")) reply(m, m.reply(404, "Not Found", newTag()));
            return;
        }
        m.uri = u.contact;
        String ptt = m.get("Ptt-Extension");
        if (m.method.equals("INFO") && ptt != null && (ptt.contains("ceictptt request") || ptt.contains("ceictptt cancel"))) {
            // single-call PTT: the server keeps the floor of the dialog and tells the peer
            String from = userOf(uriOf(m.get("From"))), holder = floor.get(callId);
            boolean request = ptt.contains("ceictptt request");
            if (request && holder != null && !holder.equals(from)) {
                reply(m, m.reply(200, "OK", null).add("Ptt-Extension", "ceictptt reject"));
                return;
            }
            reply(m, request ? m.reply(200, "OK", null).add("Ptt-Extension", "ceictptt accept") : m.reply(200, "OK", null));
            if (!request && !from.equals(holder)) return;
            if (request) floor.put(callId, from);
            else floor.remove(callId);
            m.set("Ptt-Extension", "ceictptt status " + (request ? 1 : 0) + " " + from);
            String branch = OWN + (++seq);
            reliable(branch, forward(m, u, branch), u.addr);
            return;
        }
        if (m.method.equals("BYE")) floor.remove(callId);
        forward(m, u, FWD + param(m.get("Via"), "branch"));
    }

    private byte[] forward(Msg m, User to, String branch) {
        m.first = m.method + " " + m.uri + " SIP/2.0";
        m.headers.add(m.index("Via"), new String[]{"Via", "SIP/2.0/UDP " + host + ";branch=" + branch + ";rport"});
        String mf = m.get("Max-Forwards");
        if (mf != null) m.set("Max-Forwards", "" + (toInt(mf, 70) - 1));
        byte[] data = m.bytes();
        send(data, to.addr);
        return data;
    }

    private void group(Msg m, InetSocketAddress src, Group g, Leg leg) {
        String callId = m.get("Call-ID");
        if (m.method.equals("INVITE")) {
            String ptt = m.get("Ptt-Extension");
            if (leg == null) {
                leg = new Leg(g, userOf(uriOf(m.get("From"))), dialog(m, src));
                legs.put(callId, leg);
                g.legs.add(leg);
                leg.wantsFloor = ptt != null && ptt.contains("ceictptt create");
            }
            Matcher c = Pattern.compile("c=IN IP4 (\\S+)").matcher(m.body), p = Pattern.compile("m=audio (\\d+)").matcher(m.body);
            if (c.find() && p.find()) leg.rtp = new InetSocketAddress(c.group(1), Integer.parseInt(p.group(1)));
            Msg r = m.reply(200, "OK", leg.d.localTag).add("Contact", "<" + leg.d.localUri + ">");
            leg.heard = g.talker == null || g.talker == leg ? null : g.talker.number;
            if (leg.heard != null) r.add("Ptt-Extension", "ceictptt " + leg.heard);
            byte[] data = reply(m, r.body("application/sdp", sdp(m.body)));
            pending.put("ack " + callId, data);
            resend("ack " + callId, data, leg.d.addr, 500);
            presenceChanged(g);
        } else if (m.method.equals("ACK")) {
            pending.remove("ack " + callId);
            if (leg == null || leg.confirmed) return;
            leg.confirmed = true;
            if (leg.wantsFloor && g.talker == null) {
                setTalker(g, leg);
                inviteMembers(g);
            } else {
                catchUp(leg);
            }
        } else if (m.method.equals("INFO") && leg != null) {
            String ptt = m.get("Ptt-Extension") == null ? "" : m.get("Ptt-Extension");
            if (ptt.contains("ceictptt request")) {
                boolean free = g.talker == null || g.talker == leg;
                reply(m, m.reply(200, "OK", null).add("Ptt-Extension", free ? "ceictptt accept" : "ceictptt reject"));
                if (free && g.talker == null) setTalker(g, leg);
            } else {
                reply(m, m.reply(200, "OK", null));
                if (ptt.contains("ceictptt cancel") && g.talker == leg) setTalker(g, null);
            }
        } else if (m.method.equals("BYE") && leg != null) {
            reply(m, m.reply(200, "OK", null));
            legs.remove(callId);
            g.legs.remove(leg);
            // a created call ends with its creator: the members it brought in are sent a BYE
            for (Leg l : new ArrayList<>(g.legs)) {
                if (!leg.wantsFloor || !l.invited) continue;
                request(l.d, "BYE", null);
                legs.remove(l.d.callId);
                g.legs.remove(l);
            }
            if (g.talker == leg) setTalker(g, null);
            else presenceChanged(g);
        } else {
            reply(m, m.reply(leg == null ? 481 : 200, leg == null ? "Call/Transaction Does Not Exist" : "OK", null));
        }
    }

    /** A created group call brings in the registered members that are not in it yet. */
    private void inviteMembers(Group g) {
        for (String n : g.members) {
            User u = users.get(n);
            boolean in = false;
            for (Leg l : g.legs) in |= l.number.equals(n);
            if (in || u == null || !registered(u)) continue;
            Dialog d = new Dialog();
            d.callId = Long.toHexString(random.nextLong()) + "@" + host;
            d.localTag = newTag();
            d.localUri = "sip:" + g.number + "@" + host;
            d.remoteUri = "sip:" + n + "@" + host;
            d.remoteTarget = u.contact;
            d.addr = u.addr;
            Leg l = new Leg(g, n, d);
            l.heard = g.talker.number;
            l.invited = true;
            legs.put(d.callId, l);
            g.legs.add(l);
            request(d, "INVITE", new String[]{"application/sdp", sdp("")}, "Ptt-Extension", "ceictptt " + l.heard);
        }
    }

    /** A final response to the server's own INVITE: ACK it; 2xx confirms the member's leg, others drop it. */
    private void answered(Msg r, String branch) {
        Leg l = legs.get(r.get("Call-ID"));
        if (l == null) return;
        boolean ok = r.status < 300;
        if (ok && l.d.remoteTag == null) {
            l.d.remoteTag = param(r.get("To"), "tag");
            if (r.get("Contact") != null) {
                l.d.remoteTarget = resolve(uriOf(r.get("Contact")));
                l.d.addr = address(l.d.remoteTarget);
            }
            Matcher p = Pattern.compile("m=audio (\\d+)").matcher(r.body);
            if (p.find()) l.rtp = new InetSocketAddress(l.d.addr.getAddress(), Integer.parseInt(p.group(1)));
        }
        Msg a = new Msg();
        a.method = "ACK";
        a.first = "ACK " + l.d.remoteTarget + " SIP/2.0";
        a.add("Via", "SIP/2.0/UDP " + host + ";branch=" + branch + (ok ? "a" : "") + ";rport").add("Max-Forwards", "70")
                .add("From", r.get("From")).add("To", r.get("To")).add("Call-ID", l.d.callId)
                .add("CSeq", r.get("CSeq").split(" ")[0] + " ACK");
        send(a.bytes(), l.d.addr);
        if (ok && !l.confirmed) {
            l.confirmed = true;
            catchUp(l);
            presenceChanged(l.group);
        } else if (!ok) {
            legs.remove(l.d.callId);
            l.group.legs.remove(l);
            presenceChanged(l.group);
        }
    }

    private void setTalker(Group g, Leg leg) {
        String was = g.talker == null ? null : g.talker.number;
        g.talker = leg;
        for (Leg l : g.legs) {
            if (!l.confirmed) continue;
            if (leg != null) status(l, "1 " + leg.number);
            else status(l, "0 " + was);
        }
        presenceChanged(g);
    }

    /** A leg confirmed after the talker changed hears the change now. */
    private void catchUp(Leg l) {
        Leg t = l.group.talker;
        if (t == null ? l.heard != null : !t.number.equals(l.heard)) status(l, t == null ? "0 " + l.heard : "1 " + t.number);
    }

    private void status(Leg l, String value) {
        l.heard = value.startsWith("1 ") ? value.substring(2) : null;
        request(l.d, "INFO", null, "Ptt-Extension", "ceictptt status " + value);
    }

    private synchronized void relayRtp(DatagramPacket p, InetSocketAddress src) throws IOException {
        for (Group g : groups.values()) {
            if (g.talker == null || !src.equals(g.talker.rtp)) continue;
            for (Leg l : g.legs) {
                if (l != g.talker && l.rtp != null) rtp.send(new DatagramPacket(p.getData(), p.getLength(), l.rtp));
            }
        }
    }

    // ---- responses ----

    private void response(Msg r) {
        int vi = r.index("Via");
        if (vi < 0) return;
        String branch = param(r.headers.get(vi)[1], "branch");
        if (branch.startsWith(OWN)) {
            boolean invite = r.get("CSeq").endsWith("INVITE");
            if (r.status >= 200 || invite) pending.remove(branch);
            if (invite && r.status >= 200) answered(r, branch);
            if (r.status == 481) subs.remove(r.get("Call-ID"));
            return;
        }
        if (!branch.startsWith(FWD)) return;
        r.headers.remove(vi);
        int next = r.index("Via");
        if (next >= 0) send(r.bytes(), viaTarget(r.headers.get(next)[1]));
    }

    // ---- sending ----

    private byte[] reply(Msg req, Msg r) {
        byte[] data = r.bytes();
        InetSocketAddress to = viaTarget(req.get("Via"));
        answered.put(param(req.get("Via"), "branch") + " " + req.get("CSeq"), new Object[]{data, to});
        send(data, to);
        return data;
    }

    private void request(Dialog d, String method, String[] body, String... headers) {
        String branch = OWN + (++seq);
        Msg r = new Msg();
        r.method = method;
        r.first = method + " " + d.remoteTarget + " SIP/2.0";
        r.add("Via", "SIP/2.0/UDP " + host + ";branch=" + branch + ";rport").add("Max-Forwards", "70")
                .add("From", "<" + d.localUri + ">;tag=" + d.localTag).add("To", "<" + d.remoteUri + ">" + (d.remoteTag == null ? "" : ";tag=" + d.remoteTag))
                .add("Call-ID", d.callId).add("CSeq", (++d.cseq) + " " + method).add("Contact", "<" + d.localUri + ">");
        for (int i = 0; i + 1 < headers.length; i += 2) r.add(headers[i], headers[i + 1]);
        if (body != null) r.body(body[0], body[1]);
        reliable(branch, r.bytes(), d.addr);
    }

    /** Sends and resends after 0.5, 1, 2 and 4 s until a response (or ACK) clears the key. */
    private void reliable(String key, byte[] data, InetSocketAddress to) {
        pending.put(key, data);
        send(data, to);
        resend(key, data, to, 500);
    }

    private void resend(String key, byte[] data, InetSocketAddress to, long delay) {
        if (delay > 4000 || timer.isShutdown()) {
            pending.remove(key, data);
            return;
        }
        timer.schedule(() -> {
            synchronized (DispatchServer.this) {
                if (pending.get(key) != data) return;
                send(data, to);
                resend(key, data, to, delay * 2);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    private void send(byte[] data, InetSocketAddress to) {
        try {
            sock.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ---- bodies ----

    private String groupList(String number) {
        StringBuilder list = new StringBuilder();
        String first = "";
        for (Group g : groups.values()) {
            if (!g.members.contains(number)) continue;
            if (list.length() > 0) list.append(';');
            else first = g.name + "," + g.number;
            list.append(g.name).append(',').append(g.number);
        }
        return latin("group:" + list + CRLF + "default:" + first + CRLF);
    }

    private String orgJson() {
        StringBuilder s = new StringBuilder("{\"deptId\":\"0\",\"deptName\":\"" + REALM + "\",\"children\":[");
        for (User u : users.values()) {
            if (s.charAt(s.length() - 1) == '}') s.append(',');
            s.append("{\"deptId\":\"").append(json(u.number)).append("\",\"deptName\":\"").append(json(u.name))
                    .append("\",\"sipAccount\":\"").append(json(u.number)).append("\",\"lvl\":1,\"sipType\":0}");
        }
        return latin(s.append("]}").toString());
    }

    private int extState(Group g, String number) {
        if (g.talker != null && g.talker.number.equals(number)) return 4096;
        for (Leg l : g.legs) if (l.number.equals(number)) return 2048;
        User u = users.get(number);
        return u != null && registered(u) ? 1024 : 256;
    }

    private String presenceXml(Group g) {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + CRLF
                + "<presence xmlns=\"urn:ietf:params:xml:ns:pidf\" xmlns:ex=\"urn:ptt:exten\" xmlns:es=\"urn:ptt:exten-status\" entity=\"sip:"
                + g.number + "@" + host + "\"><tuple id=\"" + g.number + "\"><status>"
                + (g.legs.isEmpty() ? "PTT_UNAVAILABLE" : "PTT_AVAILABLE") + "</status>");
        String[] names = {"PTT_EXT_UNAVAILABLE", "PTT_EXT_VALID", "PTT_EXT_LISTENING", "PTT_EXT_TALKING"};
        for (String n : g.members) {
            int st = extState(g, n);
            User u = users.get(n);
            s.append("<ex:exten id=\"").append(n).append("&lt;").append(u == null ? n : u.name).append("&gt;\"><es:status>")
                    .append(names[st == 256 ? 0 : st == 1024 ? 1 : st == 2048 ? 2 : 3]).append("</es:status></ex:exten>");
        }
        return s.append("</tuple></presence>").toString();
    }

    /** The SDP answer to an offer on the server's RTP port, or the server's own offer for "". */
    private String sdp(String offer) {
        Matcher m = Pattern.compile("m=audio \\d+ [^ ]+ (\\d+)").matcher(offer);
        String pt = m.find() ? m.group(1) : "3";
        Matcher map = Pattern.compile("a=rtpmap:" + pt + " (\\S+)").matcher(offer);
        Matcher dtmf = Pattern.compile("a=rtpmap:(\\d+) telephone-event/8000").matcher(offer);
        String ev = dtmf.find() ? dtmf.group(1) : offer.isEmpty() ? "127" : null;
        if (pt.equals(ev)) ev = null;
        return "v=0" + CRLF + "o=- " + System.currentTimeMillis() + " 1 IN IP4 127.0.0.1" + CRLF + "s=-" + CRLF
                + "c=IN IP4 127.0.0.1" + CRLF + "t=0 0" + CRLF
                + "m=audio " + rtp.getLocalPort() + " RTP/AVP " + pt + (ev != null ? " " + ev : "") + CRLF
                + "a=rtpmap:" + pt + " " + (map.find() ? map.group(1) : "GSM/8000") + CRLF
                + (ev != null ? "a=rtpmap:" + ev + " telephone-event/8000" + CRLF : "") + "a=sendrecv" + CRLF;
    }

    // ---- helpers ----

    private Dialog dialog(Msg m, InetSocketAddress src) {
        Dialog d = new Dialog();
        d.callId = m.get("Call-ID");
        d.remoteUri = uriOf(m.get("From"));
        d.remoteTag = param(m.get("From"), "tag");
        d.localTag = newTag();
        String to = uriOf(m.get("To"));
        d.localUri = "sip:" + (userOf(to) == null ? "" : userOf(to) + "@") + host;
        d.remoteTarget = m.get("Contact") == null ? d.remoteUri : resolve(uriOf(m.get("Contact")));
        d.addr = m.get("Contact") == null ? src : address(d.remoteTarget);
        return d;
    }

    private boolean registered(User u) {
        return u.contact != null && System.currentTimeMillis() < u.until;
    }

    /** The registered user a target names: by its number, or else by its registered address. */
    private User registeredUser(String uri) {
        String user = userOf(uri);
        User u = user == null ? null : users.get(user);
        if (u == null) u = userAt(address(uri));
        return u != null && registered(u) ? u : null;
    }

    /** A target in the server's own domain stands for its user's registered contact, as route() finds it. */
    private String resolve(String uri) {
        User u = address(uri).equals(sock.getLocalSocketAddress()) ? registeredUser(uri) : null;
        return u == null ? uri : u.contact;
    }

    private User userAt(InetSocketAddress a) {
        for (User u : users.values()) if (a != null && registered(u) && a.equals(u.addr)) return u;
        return null;
    }

    private String newTag() {
        return Integer.toHexString(random.nextInt() | 0x10000000);
    }

    private static InetSocketAddress viaTarget(String via) {
        String sentBy = via.substring(via.indexOf(' ') + 1).split(";")[0].trim();
        String recv = param(via, "received");
        String rport = param(via, "rport");
        InetSocketAddress a = hostPort(sentBy);
        return new InetSocketAddress(recv.isEmpty() ? a.getHostString() : recv, rport.matches("\\d+") ? Integer.parseInt(rport) : a.getPort());
    }

    static String uriOf(String nameAddr) {
        if (nameAddr == null) return null;
        int lt = nameAddr.indexOf('<');
        return lt >= 0 ? nameAddr.substring(lt + 1, nameAddr.indexOf('>', lt)) : nameAddr.split(";")[0].trim();
    }

    static String userOf(String uri) {
        if (uri == null) return null;
        String s = uri.replaceFirst("^sips?:", "");
        int at = s.indexOf('@');
        return at < 0 ? null : s.substring(0, at).split(":")[0];
    }

    private static InetSocketAddress address(String uri) {
        String s = uri.replaceFirst("^sips?:", "");
        return hostPort(s.substring(s.indexOf('@') + 1).split("[;>?]")[0]);
    }

    private static InetSocketAddress hostPort(String hp) {
        int c = hp.lastIndexOf(':');
        return c < 0 ? new InetSocketAddress(hp, 5060) : new InetSocketAddress(hp.substring(0, c), Integer.parseInt(hp.substring(c + 1)));
    }

    static String param(String header, String name) {
        if (header == null) return "";
        Matcher m = Pattern.compile(";\\s*" + name + "(?:=([^;,>\\s]*))?", Pattern.CASE_INSENSITIVE).matcher(header);
        return m.find() ? (m.group(1) == null ? "" : m.group(1)) : "";
    }

    private static Map<String, String> authParams(String auth) {
        if (auth == null || !auth.trim().regionMatches(true, 0, "Digest", 0, 6)) return null;
        Map<String, String> p = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]*))").matcher(auth.trim().substring(6));
        while (m.find()) p.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
        return p;
    }

    private static int toInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** Bodies travel as ISO-8859-1 strings holding UTF-8 bytes, so Content-Length counts bytes. */
    private static String latin(String s) {
        return new String(s.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
    }

    // ---- state ----

    private static final class User {
        final String number, password, name;
        String contact;
        InetSocketAddress addr;
        long until;

        User(String number, String password, String name) {
            this.number = number;
            this.password = password;
            this.name = name;
        }
    }

    private static final class Group {
        final String number, name;
        final List<String> members = new ArrayList<>();
        final List<Leg> legs = new ArrayList<>();
        Leg talker;

        Group(String number, String name, String[] members) {
            this.number = number;
            this.name = name;
            for (String m : members) this.members.add(m);
        }
    }

    private static final class Dialog {
        String callId, localTag, remoteTag, localUri, remoteUri, remoteTarget;
        InetSocketAddress addr;
        int cseq;
    }

    private static final class Leg {
        final Group group;
        final String number;
        final Dialog d;
        InetSocketAddress rtp;
        boolean confirmed, wantsFloor, invited;
        String heard;

        Leg(Group group, String number, Dialog d) {
            this.group = group;
            this.number = number;
            this.d = d;
        }
    }

    private static final class Sub {
        final Dialog d;
        final String type, subscriber;
        final Group group;
        String event, state;

        Sub(Dialog d, String type, Group group, String subscriber) {
            this.d = d;
            this.type = type;
            this.group = group;
            this.subscriber = subscriber;
        }
    }

    /** A SIP message: first line, headers in order (one entry per Via/Contact value), body. */
    static final class Msg {
        String first, method, uri, body = "";
        int status;
        final List<String[]> headers = new ArrayList<>();
        private static final String[][] NAMES = {{"v", "Via"}, {"f", "From"}, {"t", "To"}, {"i", "Call-ID"},
                {"m", "Contact"}, {"l", "Content-Length"}, {"c", "Content-Type"}, {"o", "Event"}, {"cseq", "CSeq"},
                {"via", "Via"}, {"from", "From"}, {"to", "To"}, {"call-id", "Call-ID"}, {"contact", "Contact"},
                {"content-length", "Content-Length"}, {"content-type", "Content-Type"}, {"event", "Event"}};

        static Msg parse(String text) {
            int end = text.indexOf("\r\n\r\n");
            if (end < 0) return null;
            String[] lines = text.substring(0, end).replaceAll("\r\n[ \t]+", " ").split("\r\n");
            Msg m = new Msg();
            m.first = lines[0];
            String[] f = m.first.split(" ", 3);
            if (f.length < 3) return null;
            if (f[0].startsWith("SIP/")) {
                m.status = Integer.parseInt(f[1]);
            } else {
                m.method = f[0];
                m.uri = f[1];
            }
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                if (c <= 0) continue;
                String name = lines[i].substring(0, c).trim(), value = lines[i].substring(c + 1).trim();
                for (String[] n : NAMES) if (n[0].equalsIgnoreCase(name)) name = n[1];
                if (name.equals("Via") || name.equals("Contact")) {
                    for (String v : splitList(value)) m.headers.add(new String[]{name, v});
                } else if (!name.equals("Content-Length")) {
                    m.headers.add(new String[]{name, value});
                }
            }
            String body = text.substring(end + 4);
            String len = lineValue(lines, "Content-Length", "l");
            int n = toInt(len, body.length());
            m.body = body.substring(0, Math.min(n, body.length()));
            return m;
        }

        private static String lineValue(String[] lines, String name, String compact) {
            for (String l : lines) {
                int c = l.indexOf(':');
                String h = c > 0 ? l.substring(0, c).trim() : "";
                if (h.equalsIgnoreCase(name) || h.equalsIgnoreCase(compact)) return l.substring(c + 1).trim();
            }
            return null;
        }

        private static List<String> splitList(String value) {
            List<String> out = new ArrayList<>();
            int depth = 0, start = 0;
            boolean quoted = false;
            for (int i = 0; i < value.length(); i++) {
                char ch = value.charAt(i);
                if (ch == '"') quoted = !quoted;
                else if (ch == '<') depth++;
                else if (ch == '>') depth--;
                else if (ch == ',' && depth == 0 && !quoted) {
                    out.add(value.substring(start, i).trim());
                    start = i + 1;
                }
            }
            out.add(value.substring(start).trim());
            return out;
        }

        int index(String name) {
            for (int i = 0; i < headers.size(); i++) if (headers.get(i)[0].equalsIgnoreCase(name)) return i;
            return -1;
        }

        String get(String name) {
            int i = index(name);
            return i < 0 ? null : headers.get(i)[1];
        }

        Msg add(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }

        void set(String name, String value) {
            int i = index(name);
            if (i < 0) add(name, value);
            else headers.get(i)[1] = value;
        }

        Msg body(String type, String text) {
            set("Content-Type", type);
            body = text;
            return this;
        }

        /** A response to this request: Via, From, To (tag added when given and absent), Call-ID, CSeq. */
        Msg reply(int code, String reason, String toTag) {
            Msg r = new Msg();
            r.status = code;
            r.first = "SIP/2.0 " + code + " " + reason;
            for (String[] h : headers) {
                String n = h[0];
                if (n.equals("To") && toTag != null && param(h[1], "tag").isEmpty()) r.add(n, h[1] + ";tag=" + toTag);
                else if (n.equals("Via") || n.equals("From") || n.equals("To") || n.equals("Call-ID") || n.equals("CSeq")) r.add(n, h[1]);
            }
            return r;
        }

        byte[] bytes() {
            StringBuilder s = new StringBuilder(first).append(CRLF);
            for (String[] h : headers) s.append(h[0]).append(": ").append(h[1]).append(CRLF);
            s.append("Content-Length: ").append(body.length()).append(CRLF).append(CRLF).append(body);
            return s.toString().getBytes(StandardCharsets.ISO_8859_1);
        }
    }
}
