package com.weldanor.chiesi.utils;

/**
 * Strips emoji, which the server cannot store: every character outside the BMP (surrogate pairs)
 * and the BMP symbol ranges emoji use.
 */
public class EmojiFilter {

	public static String filterEmoji(String source) {
		if (source == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(source.length());
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			if ((c < 0xD800 || c > 0xDFFF) && !isEmoji(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static boolean isEmoji(char c) {
		return (c >= 0x2190 && c <= 0x21FF) || (c >= 0x2300 && c <= 0x23FF)
				|| (c >= 0x2600 && c <= 0x27BF) || (c >= 0x2934 && c <= 0x2935)
				|| (c >= 0x2B00 && c <= 0x2BFF) || c == 0x200D || c == 0x20E3 || c == 0x3030
				|| c == 0x303D || c == 0x3297 || c == 0x3299 || c == 0xFE0F;
	}
}
