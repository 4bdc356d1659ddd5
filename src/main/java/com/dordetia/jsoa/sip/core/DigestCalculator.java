package com.dordetia.jsoa.sip.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * RFC 2617 digest: response = MD5(MD5(user:realm:password):nonce:MD5(method:uri)), or with a qop
 * MD5(HA1:nonce:00000001:cnonce:qop:HA2). A given cnonce is kept; none makes a fresh one.
 */
public class DigestCalculator {

    private String response;
    private String cnonce;

    public void calculate(String realm, String user, String uri, String nonce, String password,
                          String method, String cnonce, String algorithm, String qop) {
        this.cnonce = cnonce != null ? cnonce : Long.toHexString(new Random().nextLong());
        String ha1 = md5(user + ":" + realm + ":" + password);
        if ("MD5-sess".equalsIgnoreCase(algorithm)) {
            ha1 = md5(ha1 + ":" + nonce + ":" + this.cnonce);
        }
        String ha2 = md5(method + ":" + uri);
        response = md5(ha1 + ":" + nonce + (qop != null ? ":00000001:" + this.cnonce + ":" + qop : "") + ":" + ha2);
    }

    public String getResponse() {
        return response;
    }

    public String getCnonce() {
        return cnonce;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
