package com.garlelio.sdk2.api.value;

/**
 * A text value of the api, kept apart from plain strings by its type.
 */
public class Slug {

	public final String value;

	public Slug(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Slug)) return false;
		Slug other = (Slug) o;
		// Equal by text; two Slugs with null text are equal.
		return value != null ? value.equals(other.value) : other.value == null;
	}

	@Override
	public int hashCode() {
		return value != null ? value.hashCode() : 0;
	}

	@Override
	public String toString() {
		// The raw text, which may be null.
		return value;
	}
}
