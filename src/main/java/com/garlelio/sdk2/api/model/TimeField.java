package com.garlelio.sdk2.api.model;

/**
 * A time value of a model, in seconds since the UNIX epoch.
 */
public class TimeField {

	public final long time;

	public TimeField(long time) {
		this.time = time;
	}

	public long getTimeValue() {
		return time;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof TimeField)) return false;
		// Equal exactly when the seconds match.
		return time == ((TimeField) o).time;
	}

	@Override
	public int hashCode() {
		// Folds the high and low 32 bits together, as Long.hashCode does; 1 hashes to 1.
		return (int) (time ^ (time >>> 32));
	}

	@Override
	public String toString() {
		return String.valueOf(time);
	}
}
