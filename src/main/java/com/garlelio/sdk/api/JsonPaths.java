package com.garlelio.sdk.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Sets a value deep inside a JSON object. The object given is left as it is: a copy with the
 * change is returned, with the objects along the path created where missing.
 */
public class JsonPaths {

	public static ObjectNode setNode(JsonNode value, ObjectNode root, String... path) {
		// A deep copy leaves the caller's root unchanged; a null root starts from an empty object.
		ObjectNode copy = root != null ? root.deepCopy() : JsonNodeFactory.instance.objectNode();
		// The last path element is the key that is set. The path ("a", "b", "c") sets copy.a.b.c,
		// and an empty path throws.
		parentOf(copy, path).set(path[path.length - 1], value);
		return copy;
	}

	public static ObjectNode setBoolean(boolean value, ObjectNode root, String... path) {
		return setNode(JsonNodeFactory.instance.booleanNode(value), root, path);
	}

	public static ObjectNode setInt(int value, ObjectNode root, String... path) {
		return setNode(JsonNodeFactory.instance.numberNode(value), root, path);
	}

	private static ObjectNode parentOf(ObjectNode root, String[] path) {
		ObjectNode node = root;
		// Walks every element but the last.
		for (int i = 0; i < path.length - 1; i++) {
			JsonNode child = node.get(path[i]);
			// A missing child, or one that is not an object such as a number, is replaced by an
			// empty object, and the old value is dropped.
			if (!(child instanceof ObjectNode)) {
				child = JsonNodeFactory.instance.objectNode();
				node.set(path[i], child);
			}
			node = (ObjectNode) child;
		}
		return node;
	}
}
