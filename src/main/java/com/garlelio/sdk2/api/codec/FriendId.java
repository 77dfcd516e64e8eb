package com.garlelio.sdk2.api.codec;

/**
 * A text value of the api, kept apart from plain strings by its type.
 */
public class FriendId {

	public final String value;

	public FriendId(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof FriendId)) return false;
		FriendId other = (FriendId) o;
		// Two ids with a null value are equal, which matches hashCode giving 0 for null.
		return value != null ? value.equals(other.value) : other.value == null;
	}

	@Override
	public int hashCode() {
		return value != null ? value.hashCode() : 0;
	}

	@Override
	public String toString() {
		// Returns null when value is null.
		return value;
	}
}
