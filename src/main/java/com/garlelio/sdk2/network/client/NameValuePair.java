package com.garlelio.sdk2.network.client;

/**
 * A name with a value, such as a header or a query parameter.
 */
public class NameValuePair {

	public final String name;
	public final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof NameValuePair)) return false;
		NameValuePair p = (NameValuePair) o;
		return (name != null ? name.equals(p.name) : p.name == null) && (value != null ? value.equals(p.value) : p.value == null);
	}

	@Override
	public int hashCode() {
		// Both parts feed the hash, so pairs equal by equals hash alike; a null part counts as 0.
		return 31 * (name != null ? name.hashCode() : 0) + (value != null ? value.hashCode() : 0);
	}

	@Override
	public String toString() {
		// A missing name or value prints as "null".
		return name + "=" + value;
	}
}
