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
		// FE FF or FF FE at the start marks UTF-16; anything else is read as UTF-8.
		if (bytes.length >= 2 && ((bytes[0] == (byte) 0xFE && bytes[1] == (byte) 0xFF) || (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE))) {
			// The UTF-16 decoder takes the byte order from the mark and drops it.
			from = "UTF-16";
		}
		String text = new String(bytes, Charset.forName(from));
		return text.getBytes(charset);
	}
}
