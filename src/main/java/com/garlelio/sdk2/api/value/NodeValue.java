package com.garlelio.sdk2.api.value;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A value the api gives as raw json.
 */
public class NodeValue {

	public final JsonNode value;

	public NodeValue(JsonNode value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof NodeValue)) return false;
		NodeValue other = (NodeValue) o;
		// Equal when the json trees are equal, or when both values are null.
		return value != null ? value.equals(other.value) : other.value == null;
	}

	@Override
	public int hashCode() {
		// Null hashes to 0, in step with equals treating two nulls as equal.
		return value != null ? value.hashCode() : 0;
	}
}
