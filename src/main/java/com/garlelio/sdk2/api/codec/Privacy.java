package com.garlelio.sdk2.api.codec;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A text value the api keeps as given, such as a date written "yyyy-MM-dd HH:mm:ss" (UTC), which
 * sorts in time order as text.
 */
public class Privacy {

	/**
	 * The text exactly as given; it may be null, and toString then returns null.
	 */
	public final String value;

	public Privacy(String value) {
		this.value = value;
	}

	/** The time, in seconds since the epoch, as a UTC date text. */
	public static Privacy format(long seconds) {
		// A seconds value beyond about 9.2e15 overflows the long millisecond value.
		return fromMillis(seconds * 1000L);
	}

	public static Privacy fromMillis(long millis) {
		// A new format is made for each call because a shared SimpleDateFormat is not thread-safe.
		// Locale.US keeps the digits ASCII whatever the default locale is.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		// For example, 0 gives "1970-01-01 00:00:00" in every time zone of the device.
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return new com.garlelio.sdk2.api.value.Privacy(f.format(new Date(millis)));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Privacy)) return false;
		Privacy other = (Privacy) o;
		// Two null values count as equal.
		return value != null ? value.equals(other.value) : other.value == null;
	}

	@Override
	public int hashCode() {
		return value != null ? value.hashCode() : 0;
	}

	@Override
	public String toString() {
		return value;
	}
}
