package com.garlelio.sdk.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Builds a JSON object from another one with some fields put in place.
 */
public class NodeOverlay {

	private NodeOverlay() {
	}

	/**
	 * A copy of {@code base} with the field {@code name} set to {@code value}; {@code base} itself is
	 * not changed. A null value removes the field.
	 */
	public static ObjectNode replaceFields(JsonNode value, ObjectNode base, String name) {
		// A null base gives an empty object, so the result is never null.
		ObjectNode out = base != null ? base.deepCopy() : com.fasterxml.jackson.databind.node.JsonNodeFactory.instance.objectNode();
		// A missing value and a JSON null both remove the field rather than storing null.
		if (value == null || value.isNull()) {
			out.remove(name);
		} else {
			// The value is copied too, so later changes to it do not reach the returned object.
			out.set(name, value.deepCopy());
		}
		return out;
	}
}
