package com.dordetia.text;

public class UnicodeEscaper {
	
	/**
	 * 将宽字符转成\\u转义形式，再转回来
	 */
	public static String normalizeUnicode(String unicodeString) {
		String escapedString = escapeWideChars(unicodeString);
		String isoString = unescapeJava(escapedString);
		return isoString;
	}

	/**
	 * 全角字符转半角字符
	 */
	public static String toHalfWidth(String unicodeString) {
		String escapedString = toHalfWidthAndEscape(unicodeString);
		return unescapeUnicode(escapedString);
	}

	/**
	 * 将宽字符转成\\u转义形式
	 */
	private static String escapeWideChars(String unicodeString) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < unicodeString.length(); i++) {
			char c = unicodeString.charAt(i);
			if (!isWideChar(c) && c != '\\') {
				sb.append(c);
				continue;
			}
			sb.append(String.format("\\u%04x", (int) c));
		}

		return sb.toString();
	}

	/**
	 * 将\\uXXXX转义还原为字符
	 */
	private static String unescapeUnicode(String isoString) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		int length = isoString.length();
		while (i < length) {
			if (i < length - 1
					&& "\\u".equals(isoString.substring(i, i + 2))) {
				String escaped = isoString.substring(i + 2, i + 6);
				sb.append((char) Integer.parseInt(escaped, 16));
				i += 6;
				continue;

			}
			sb.append(isoString.charAt(i));
			i++;
		}
		return sb.toString();
	}
	/**
	 * 全角字符转半角字符，其余非ASCII字符转成\\u转义形式
	 */
	private static String toHalfWidthAndEscape(String unicodeString) {

		Character.UnicodeBlock ub = null;
		char[] ca = unicodeString.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < unicodeString.length(); i++) {
			ub = Character.UnicodeBlock.of(ca[i]);

			if (ub == Character.UnicodeBlock.BASIC_LATIN && ca[i] != '\\') {
				sb.append(ca[i]);
				continue;
			}

			if (ca[i] >= '\uff01' && ca[i] <= '\uff5e') {
				sb.append((char) (ca[i] - 65248));
				continue;
			}

			sb.append(String.format("\\u%04x", (int) ca[i]));
		}

		return sb.toString();
	}

	private static String unescapeJava(String str) {
		int index = 0;
		int sz;
		sz = str.length();
		StringBuffer out = new StringBuffer(sz);
		while (index < sz) {
			char ch = str.charAt(index++);
			if (ch == '\\') {
				ch = str.charAt(index++);
				if (ch == 'u') {
					int code = 0;
					int i = 0;
					for (; i < 4; i++) {
						ch = str.charAt(index++);
						switch (ch) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							code = (code << 4) + (ch - '0');
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							code = (code << 4) + (10 + ch - 'a');
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							code = (code << 4) + (10 + ch - 'A');
							break;
						default:
							throw new IllegalArgumentException(
									"Malformed   \\uxxxx   encoding.");
						}
					}
					out.append((char) code);
				} else {
					if (ch == 't')
						ch = '\t';
					else if (ch == 'r')
						ch = '\r';
					else if (ch == 'n')
						ch = '\n';
					else if (ch == 'f') ch = '\f';
					out.append(ch);
				}
			} else {
				out.append(ch);
			}
		}
		return out.toString();
	}

	public static boolean isWideChar(char c) {
		if ((c & 0xFF) != c)
			return true;
		else
			return false;
	}
}
