package com.garlelio.sdk2.api.model;

/**
 * A text value handed to a request parameter.
 */
public class Item {

	public final String value;

	public Item(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Uses instanceof, so a subclass instance equals an Item with the same value.
		if (!(o instanceof Item)) return false;
		Item other = (Item) o;
		return value != null ? value.equals(other.value) : other.value == null;
	}

	@Override
	public int hashCode() {
		return value != null ? value.hashCode() : 0;
	}

	@Override
	public String toString() {
		// Gives null when the value is null.
		return value;
	}
}
