package com.dordetia.jsoa.sip.core;

import custom.javax.sip.address.SipURI;

import java.text.ParseException;

/**
 * An account or a peer: "sip:user:password@host", "user@host" or (user, domain). The URI is shared
 * and may be changed in place by the callers.
 */
public class SipProfile {

    private SipURI uri;
    private String password;
    private int port = 5060;
    private String protocol = "UDP";

    private SipProfile() {
    }

    public SipURI getUri() {
        return uri;
    }

    public String getSipDomain() {
        return uri.getHost();
    }

    public String getServerAddress() {
        return uri.getHost();
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getTransport() {
        return protocol;
    }

    /** Requests go through the server the account registers with. */
    public String getOutboundProxy() {
        return uri.getHost();
    }

    public String getUserName() {
        return uri.getUser();
    }

    public String getNumber() {
        return uri.getUser();
    }

    public String getPassword() {
        return password;
    }

    public static class Builder {
        private final SipProfile profile = new SipProfile();

        public Builder(String uriString) throws ParseException {
            String s = uriString.trim();
            if (s.startsWith("<") && s.endsWith(">")) {
                s = s.substring(1, s.length() - 1);
            }
            if (s.regionMatches(true, 0, "sip:", 0, 4)) {
                s = s.substring(4);
            }
            int semi = s.indexOf(';');
            if (semi >= 0) {
                s = s.substring(0, semi);
            }
            int at = s.lastIndexOf('@');
            String user = null;
            String host = s;
            if (at >= 0) {
                user = s.substring(0, at);
                host = s.substring(at + 1);
                int colon = user.indexOf(':');
                if (colon >= 0) {
                    profile.password = user.substring(colon + 1);
                    user = user.substring(0, colon);
                }
            }
            int colon = host.lastIndexOf(':');
            int hostPort = -1;
            if (colon >= 0) {
                try {
                    hostPort = Integer.parseInt(host.substring(colon + 1));
                } catch (NumberFormatException e) {
                    throw new ParseException(uriString, colon);
                }
                host = host.substring(0, colon);
            }
            if (host.isEmpty()) {
                throw new ParseException(uriString, 0);
            }
            profile.uri = SipUtil.ADDRESS_FACTORY.createSipURI(user, host);
            if (hostPort > 0) {
                setPort(hostPort);
            }
        }

        public Builder(String user, String domain) throws ParseException {
            profile.uri = SipUtil.ADDRESS_FACTORY.createSipURI(user, domain);
        }

        public Builder setPort(int port) {
            profile.port = port;
            try {
                profile.uri.setPort(port);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public SipProfile build() {
            return profile;
        }
    }
}
