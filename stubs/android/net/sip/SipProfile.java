// Stand-in for the platform's android.net.sip.SipProfile (a separate framework jar, not in android-all): parses a SIP URI.
package android.net.sip;

import java.text.ParseException;

public class SipProfile {
    private String mUserName;
    private String mDomain;

    private SipProfile() {
    }

    public String getUserName() {
        return mUserName;
    }

    public String getSipDomain() {
        return mDomain;
    }

    public static class Builder {
        private final SipProfile mProfile = new SipProfile();

        public Builder(String uriString) throws ParseException {
            if (uriString == null) {
                throw new NullPointerException("uriString cannot be null");
            }
            String s = uriString.trim();
            if (s.startsWith("<")) {
                s = s.substring(1, s.indexOf('>') > 0 ? s.indexOf('>') : s.length());
            }
            if (s.regionMatches(true, 0, "sip:", 0, 4)) {
                s = s.substring(4);
            }
            int semi = s.indexOf(';');
            if (semi >= 0) {
                s = s.substring(0, semi);
            }
            int at = s.lastIndexOf('@');
            if (at >= 0) {
                String user = s.substring(0, at);
                int colon = user.indexOf(':');
                mProfile.mUserName = colon >= 0 ? user.substring(0, colon) : user;
                s = s.substring(at + 1);
            }
            int colon = s.indexOf(':');
            mProfile.mDomain = colon >= 0 ? s.substring(0, colon) : s;
            if (mProfile.mDomain.isEmpty()) {
                throw new ParseException(uriString, 0);
            }
        }

        public SipProfile build() {
            return mProfile;
        }
    }
}
