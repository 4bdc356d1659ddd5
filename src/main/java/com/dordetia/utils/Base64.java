package com.dordetia.utils;

/**
 * Base64 encoder (RFC 3548 alphabet, '=' padding, no line breaks), after the public-domain
 * "Base64" class by Robert Harder: encodeBytes only.
 */
public class Base64 {

	private final static byte EQUALS_SIGN = (byte) '=';

	private final static byte[] ALPHABET = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ"
			+ "abcdefghijklmnopqrstuvwxyz0123456789+/").getBytes();

	private Base64() {
	}

	/**
	 * Encodes numSigBytes (1 to 3) bytes of source from srcOffset into 4 bytes of destination at
	 * destOffset, padding with '=' when fewer than 3 bytes are significant.
	 */
	private static void encode3to4(byte[] source, int srcOffset, int numSigBytes,
			byte[] destination, int destOffset) {
		int inBuff = (numSigBytes > 0 ? ((source[srcOffset] << 24) >>> 8) : 0)
				| (numSigBytes > 1 ? ((source[srcOffset + 1] << 24) >>> 16) : 0)
				| (numSigBytes > 2 ? ((source[srcOffset + 2] << 24) >>> 24) : 0);
		destination[destOffset] = ALPHABET[(inBuff >>> 18)];
		destination[destOffset + 1] = ALPHABET[(inBuff >>> 12) & 0x3f];
		destination[destOffset + 2] = numSigBytes > 1 ? ALPHABET[(inBuff >>> 6) & 0x3f] : EQUALS_SIGN;
		destination[destOffset + 3] = numSigBytes > 2 ? ALPHABET[inBuff & 0x3f] : EQUALS_SIGN;
	}

	/**
	 * Encodes a byte array into Base64 notation; an empty array gives "".
	 */
	public static String encodeBytes(byte[] source) {
		int len = source.length;
		byte[] outBuff = new byte[(len / 3) * 4 + (len % 3 > 0 ? 4 : 0)];
		int d = 0;
		int e = 0;
		for (; d < len - 2; d += 3, e += 4) {
			encode3to4(source, d, 3, outBuff, e);
		}
		if (d < len) {
			encode3to4(source, d, len - d, outBuff, e);
		}
		return new String(outBuff, java.nio.charset.StandardCharsets.US_ASCII);
	}
}
