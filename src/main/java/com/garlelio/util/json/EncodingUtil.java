/*
 * Decodes bytes by their byte order mark, treating unmarked bytes as UTF-8, and re-encodes the
 * text in the requested charset.
 */
package com.garlelio.util.json;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Re-encodes text bytes.
 */
public final class EncodingUtil {

	private EncodingUtil() {
	}

	/**
	 * The text of bytes that carry a byte order mark (UTF-16/32, or UTF-8) in the given charset.
	 */
	public static byte[] convert(byte[] bytes, String charset) throws UnsupportedEncodingException {
		String from = "UTF-8";
		int offset = 0;
		// The UTF-32 check must come first because the little-endian UTF-32 mark begins with the
		// little-endian UTF-16 mark.
		if (bytes.length >= 4 && ((bytes[0] == 0 && bytes[1] == 0 && bytes[2] == (byte) 0xFE && bytes[3] == (byte) 0xFF) || (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE && bytes[2] == 0 && bytes[3] == 0))) {
			from = "UTF-32";
		} else if (bytes.length >= 2 && ((bytes[0] == (byte) 0xFE && bytes[1] == (byte) 0xFF) || (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE))) {
			from = "UTF-16";
		} else if (bytes.length >= 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF) {
			// Java's UTF-8 decoder keeps the mark, so it is skipped here; the UTF-16 and UTF-32
			// decoders read it themselves to choose the byte order.
			offset = 3;
		}
		String text = new String(bytes, offset, bytes.length - offset, Charset.forName(from));
		return text.getBytes(charset);
	}
}
