/*
 * Wraps a text value, storing it both here and in the codec base, and defines equality, hashing
 * and blankness on that text alone.
 */
package com.garlelio.sdk2.api.value;

import org.apache.commons.lang3.StringUtils;

public class Url extends com.garlelio.sdk2.api.codec.Url {

	public final String text;

	public Url(String text) {
		super(text);
		this.text = text;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Url text1 = (Url) o;

		return text != null ? text.equals(text1.text) : text1.text == null;
	}

	@Override
	public int hashCode() {
		return text != null ? text.hashCode() : 0;
	}

	public static boolean isBlank(Url url) {
		// Null, empty and whitespace-only text all count as blank.
		return url == null || StringUtils.isBlank(url.text);
	}
}
