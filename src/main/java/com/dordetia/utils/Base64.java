package com.dordetia.utils;

/**
 * Base64 (RFC 4648) in the shape of the public-domain "Base64" class.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    public static byte[] decode(String s) {
        return java.util.Base64.getDecoder().decode(s);
    }
}
