package com.dordetia.jsoa.sip.media;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An SDP (RFC 4566) session: built from (id, address) and media lines, or parsed from text.
 */
public class SessionDescription {

    private final List<String> lines = new ArrayList<>();
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<MediaDescription> media = new ArrayList<>();
    private String address;

    public SessionDescription(long sessionId, String address) {
        this.address = address;
        String ip = address != null && address.contains(":") ? "IP6" : "IP4";
        lines.add("v=0");
        lines.add("o=- " + sessionId + " " + System.currentTimeMillis() + " IN " + ip + " " + address);
        lines.add("s=-");
        lines.add("c=IN " + ip + " " + address);
        lines.add("t=0 0");
    }

    public SessionDescription(String sdpText) {
        MediaDescription current = null;
        for (String line : sdpText.trim().split("\r?\n")) {
            line = line.trim();
            if (line.length() < 2 || line.charAt(1) != '=') {
                continue;
            }
            char type = line.charAt(0);
            String value = line.substring(2);
            if (type == 'm') {
                String[] p = value.split(" ");
                String[] port = p[1].split("/");
                current = new MediaDescription(p[0], Integer.parseInt(port[0]),
                        port.length > 1 ? Integer.parseInt(port[1]) : 1, p[2]);
                for (int i = 3; i < p.length; i++) {
                    current.formats.put(Integer.parseInt(p[i]), new String[2]);
                }
                media.add(current);
            } else if (type == 'c') {
                String[] p = value.split(" ");
                String a = p[2].split("/")[0];
                if (current == null) {
                    address = a;
                    lines.add(line);
                } else {
                    current.address = a;
                }
            } else if (type == 'a') {
                int colon = value.indexOf(':');
                String name = colon < 0 ? value : value.substring(0, colon);
                String v = colon < 0 ? "" : value.substring(colon + 1);
                if (current != null && ("rtpmap".equals(name) || "fmtp".equals(name))) {
                    int sp = v.indexOf(' ');
                    int pt = Integer.parseInt(v.substring(0, sp));
                    String[] f = current.formats.get(pt);
                    if (f == null) {
                        f = new String[2];
                        current.formats.put(pt, f);
                    }
                    f["rtpmap".equals(name) ? 0 : 1] = v.substring(sp + 1);
                } else if (current != null) {
                    current.attributes.put(name, v);
                } else {
                    attributes.put(name, v);
                }
            } else if (current == null) {
                lines.add(line);
            }
        }
    }

    public MediaDescription addMedia(String type, int port, int portCount, String protocol) {
        MediaDescription m = new MediaDescription(type, port, portCount, protocol);
        media.add(m);
        return m;
    }

    public MediaDescription[] getMedia() {
        return media.toArray(new MediaDescription[0]);
    }

    public List<MediaDescription> getMediaDescriptions() {
        return media;
    }

    public String getAddress() {
        return address;
    }

    /** Copies the session address into each media line that has none of its own. */
    public void updateConnectionAddress() {
        for (MediaDescription m : media) {
            if (m.address == null) {
                m.address = address;
            }
        }
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String encode() {
        StringBuilder sb = new StringBuilder();
        for (String l : lines) {
            sb.append(l).append("\r\n");
        }
        appendAttributes(sb, attributes);
        for (MediaDescription m : media) {
            m.encode(sb);
        }
        return sb.toString();
    }

    public String getContent() {
        return encode();
    }

    @Override
    public String toString() {
        return encode();
    }

    private static void appendAttributes(StringBuilder sb, Map<String, String> attributes) {
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            sb.append("a=").append(a.getKey());
            if (a.getValue() != null && !a.getValue().isEmpty()) {
                sb.append(':').append(a.getValue());
            }
            sb.append("\r\n");
        }
    }

    public static class MediaDescription {
        private final String type;
        private final int port;
        private final int portCount;
        private final String protocol;
        private String address;
        private final Map<Integer, String[]> formats = new LinkedHashMap<>();
        private final Map<String, String> attributes = new LinkedHashMap<>();

        MediaDescription(String type, int port, int portCount, String protocol) {
            this.type = type;
            this.port = port;
            this.portCount = portCount;
            this.protocol = protocol;
        }

        public void addFormat(int payload, String rtpmap, String fmtp) {
            formats.put(payload, new String[]{rtpmap, fmtp});
        }

        public int getPort() {
            return port;
        }

        public String getType() {
            return type;
        }

        public String getMediaType() {
            return type;
        }

        public String getProtocol() {
            return protocol;
        }

        public int[] getRtpPayloadTypes() {
            int[] types = new int[formats.size()];
            int i = 0;
            for (int t : formats.keySet()) {
                types[i++] = t;
            }
            return types;
        }

        public int[] getPayloadTypes() {
            return getRtpPayloadTypes();
        }

        public String getRtpmap(int payload) {
            String[] f = formats.get(payload);
            return f == null ? null : f[0];
        }

        public String getRtpMap(int payload) {
            return getRtpmap(payload);
        }

        public String getFmtp(int payload) {
            String[] f = formats.get(payload);
            return f == null ? null : f[1];
        }

        public String getAddress() {
            return address;
        }

        public String getConnectionAddress() {
            return address;
        }

        public String getAttribute(String name) {
            return attributes.get(name);
        }

        public void setAttribute(String name, String value) {
            attributes.put(name, value);
        }

        void encode(StringBuilder sb) {
            sb.append("m=").append(type).append(' ').append(port);
            if (portCount > 1) {
                sb.append('/').append(portCount);
            }
            sb.append(' ').append(protocol);
            for (int t : formats.keySet()) {
                sb.append(' ').append(t);
            }
            sb.append("\r\n");
            if (address != null) {
                sb.append("c=IN ").append(address.contains(":") ? "IP6 " : "IP4 ").append(address).append("\r\n");
            }
            for (Map.Entry<Integer, String[]> f : formats.entrySet()) {
                if (f.getValue()[0] != null) {
                    sb.append("a=rtpmap:").append(f.getKey()).append(' ').append(f.getValue()[0]).append("\r\n");
                }
                if (f.getValue()[1] != null) {
                    sb.append("a=fmtp:").append(f.getKey()).append(' ').append(f.getValue()[1]).append("\r\n");
                }
            }
            appendAttributes(sb, attributes);
        }

        @Override
        public String toString() {
            return type + " " + port + " " + protocol + " " + Arrays.toString(getRtpPayloadTypes());
        }
    }
}
