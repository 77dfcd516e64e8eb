package com.garlelio.sdk2.api.codec;

/**
 * A url as the api gives it; the text may be null. Two null texts count as equal.
 */
public class Url {

	public final String url;
	public final String text;

	public Url(String url) {
		this.url = url;
		// Both fields always hold the same text.
		this.text = url;
	}

	public static boolean isBlank(Url url) {
		// Text of only whitespace counts as blank, like a null Url or a null text.
		return url == null || url.url == null || url.url.trim().isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Url)) return false;
		Url other = (Url) o;
		// Equality uses only the url text.
		return url != null ? url.equals(other.url) : other.url == null;
	}

	@Override
	public int hashCode() {
		return url != null ? url.hashCode() : 0;
	}

	@Override
	public String toString() {
		return url;
	}
}
