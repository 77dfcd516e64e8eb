package com.garlelio.sdk2.api.codec;

import com.garlelio.sdk2.api.model.TimeField;

/**
 * A point in time, stored as seconds since the UNIX epoch; written to json as that number.
 */
public class Timestamp extends TimeField {

	public final long value;
	/** The same value, under the name some callers read. */
	public final long seconds;

	/**
	 * The value is kept in value, in seconds, and in the superclass.
	 */
	public Timestamp(long value) {
		super(value);
		this.value = value;
		this.seconds = value;
	}

	public long getValue() {
		return value;
	}

	public long toMillis() {
		// For example, 1700000000 s gives 1700000000000 ms.
		return value * 1000;
	}

	public static Timestamp now() {
		// Drops the milliseconds of the current time.
		return new Timestamp(System.currentTimeMillis() / 1000);
	}

	public static Timestamp fromMillis(long ms) {
		// Integer division truncates toward zero: 1999 ms gives 1 s, and -1500 ms gives -1 s.
		return new Timestamp(ms / 1000L);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Timestamp)) return false;
		return value == ((Timestamp) o).value;
	}

	@Override
	public int hashCode() {
		// The same mix as Long.hashCode, so equal values give equal hashes.
		return (int) (value ^ (value >>> 32));
	}
}
