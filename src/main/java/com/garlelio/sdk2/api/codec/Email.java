package com.garlelio.sdk2.api.codec;

/**
 * A text value of the api, kept apart from plain strings by its type.
 */
public class Email {

	public final String value;

	public Email(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Email)) return false;
		Email other = (Email) o;
		// Two emails are equal when their values are equal, including when both are null. An
		// EmailAddress is never equal to an Email.
		return value != null ? value.equals(other.value) : other.value == null;
	}

	@Override
	public int hashCode() {
		// A null value hashes to 0, matching equals.
		return value != null ? value.hashCode() : 0;
	}

	@Override
	public String toString() {
		// It may return null.
		return value;
	}
}
