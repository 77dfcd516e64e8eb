package com.garlelio.util.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Small json and value helpers; the node factories are {@link JsonComparator}'s.
 */
public final class JsonUtil {

	private JsonUtil() {
	}

	public static ArrayNode newArray() {
		return JsonComparator.newArray();
	}

	public static ObjectNode newObject() {
		return JsonComparator.newObject();
	}

	/** The array under the key, or null when there is none. */
	public static ArrayNode getArray(JsonNode json, String key) {
		JsonNode v = json != null ? json.get(key) : null;
		// A value under the key that is not an array also gives null.
		return v instanceof ArrayNode ? (ArrayNode) v : null;
	}

	/** Null-safe equals. */
	public static boolean isEqual(Object a, Object b) {
		// Two nulls are equal; otherwise a's equals decides.
		return a == null ? b == null : a.equals(b);
	}
}
