package com.garlelio.sdk.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * A text field of a JSON object, read on first use and kept; null when missing or null.
 */
public class StringField {

	private final ObjectNode data;
	private final String key;
	private boolean read;
	private String value;

	public StringField(ObjectNode data, String key) {
		this.data = data;
		this.key = key;
	}

	public String get() {
		// The read flag, not a null value, marks the first read, so a missing field isn't looked
		// up again.
		if (!read) {
			JsonNode node = data != null ? data.get(key) : null;
			value = node == null || node.isNull() ? null : node.asText();
			read = true;
		}
		return value;
	}
}
