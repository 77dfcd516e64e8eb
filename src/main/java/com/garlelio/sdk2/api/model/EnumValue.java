package com.garlelio.sdk2.api.model;

/**
 * An open enumeration: a string value with one interned instance per value; unknown values
 * are kept as they come.
 */
public abstract class EnumValue implements ModelRef {

	public final String value;

	protected EnumValue(String value) {
		this.value = value;
	}

	@Override
	public String id() {
		// The value itself serves as the id.
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Requires the exact class, so two enum types holding the same value are not equal.
		if (o == null || getClass() != o.getClass()) return false;
		EnumValue other = (EnumValue) o;
		return value != null ? value.equals(other.value) : other.value == null;
	}

	@Override
	public int hashCode() {
		// Matches equals. A null value hashes to 0.
		return value != null ? value.hashCode() : 0;
	}

	@Override
	public String toString() {
		// Gives null when the value is null.
		return value;
	}
}
