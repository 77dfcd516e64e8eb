/*
 * Holds a whole-second time value, keeps it in its own field as well as passing it to the codec
 * base, and converts to and from milliseconds by truncating division.
 */
package com.garlelio.sdk2.api.value;

import com.garlelio.sdk2.api.model.TimeField;

/**
 * A point in time, stored as seconds since the UNIX epoch.
 */
public class Timestamp extends com.garlelio.sdk2.api.codec.Timestamp {

	public final long seconds;

	public Timestamp(long seconds) {
		super(seconds);
		this.seconds = seconds;
	}

	public long toMillis() {
		return seconds * 1000;
	}

	public static Timestamp now() {
		return new Timestamp(System.currentTimeMillis() / 1000);
	}

	public static Timestamp fromMillis(long ms) {
		// Division truncates toward zero: 1,999 ms gives 1 s and -1,500 ms gives -1 s.
		return new Timestamp(ms / 1000L);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Timestamp timestamp = (Timestamp) o;
		return seconds == timestamp.seconds;
	}

	@Override
	public int hashCode() {
		return (int) (seconds ^ (seconds >>> 32));
	}
}
