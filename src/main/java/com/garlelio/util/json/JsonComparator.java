/*
 * Wraps one shared Jackson ObjectMapper for parsing and pretty printing. Adds field readers that
 * fall back to a default when a value is absent or json null. Compares trees by structure. Parsing
 * helpers turn failures into null, while the streaming reader wraps them in an unchecked
 * exception. The comparison recurses through objects and arrays and compares numbers by value.
 */
package com.garlelio.util.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Shared Jackson mapper plus null-safe readers and a structural comparison of json trees.
 * With ANY_NUMERICAL, numbers compare by value whatever their node type (1, 1L and 1.0 are equal).
 */
public class JsonComparator {

	public enum ComparisonMode { ANY_NUMERICAL }

	public enum Mode { ANY_NUMERICAL }

	public enum NumberMode { ANY_NUMERICAL }

	/**
	 * Shared by every caller, so reconfiguring it through getObjectMapper changes parsing for all
	 * of them.
	 */
	private static final ObjectMapper MAPPER = createMapper();

	public static ObjectMapper createMapper() {
		ObjectMapper mapper = new ObjectMapper();
		// Binding json to a class ignores fields the class lacks instead of failing.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper;
	}

	public static ObjectMapper getObjectMapper() {
		return MAPPER;
	}

	public static JsonFactory getJsonFactory() {
		return MAPPER.getFactory();
	}

	public static ObjectNode newObjectNode() {
		return JsonNodeFactory.instance.objectNode();
	}

	public static ObjectNode newObject() {
		return newObjectNode();
	}

	public static ArrayNode newArray() {
		return JsonNodeFactory.instance.arrayNode();
	}

	/** Parses text into a tree; null or invalid text gives null. */
	public static JsonNode parse(String json) {
		if (json == null) return null;
		try {
			// Syntax errors arrive as JsonProcessingException, which is an IOException, and so
			// also give null.
			return MAPPER.readTree(json);
		} catch (IOException e) {
			return null;
		}
	}

	public static ObjectNode parseObject(String json) {
		JsonNode node = parse(json);
		// Valid json of another shape, such as an array or a bare number, also gives null.
		return node instanceof ObjectNode ? (ObjectNode) node : null;
	}

	public static ArrayNode parseArray(String json) {
		JsonNode node = parse(json);
		return node instanceof ArrayNode ? (ArrayNode) node : null;
	}

	/** Reads the object at the parser's position; unreadable json fails with an unchecked error. */
	public static ObjectNode readObjectNode(JsonParser parser) {
		try {
			JsonNode node = MAPPER.readTree(parser);
			return node instanceof ObjectNode ? (ObjectNode) node : null;
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** Reads the value at the parser's current (or next) token as text; null for json null. */
	public static String readString(JsonParser parser) throws IOException {
		JsonToken t = parser.getCurrentToken();
		// Before the first token, or on a field name, the parser is moved to the value; on a value
		// token it is read where it stands.
		if (t == null || t == JsonToken.FIELD_NAME) t = parser.nextToken();
		if (t == null || t == JsonToken.VALUE_NULL) return null;
		return parser.getText();
	}

	public static String format(Object value) {
		if (value == null) return "null";
		try {
			// A value Jackson cannot serialize falls back to its toString.
			return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(value);
		} catch (IOException e) {
			return String.valueOf(value);
		}
	}

	public static String getString(JsonNode node, String field, String fallback) {
		JsonNode v = node != null ? node.get(field) : null;
		// A present value of another type becomes text, e.g. the number 7 gives "7".
		return v == null || v.isNull() ? fallback : v.asText();
	}

	public static int getInt(JsonNode node, String field, int fallback) {
		JsonNode v = node != null ? node.get(field) : null;
		// A numeric string such as "12" gives 12; text that is not a number gives the fallback.
		return v == null || v.isNull() ? fallback : v.asInt(fallback);
	}

	public static long getLong(JsonNode node, String field, long fallback) {
		JsonNode v = node != null ? node.get(field) : null;
		return v == null || v.isNull() ? fallback : v.asLong(fallback);
	}

	public static boolean getBoolean(JsonNode node, String field, boolean fallback) {
		JsonNode v = node != null ? node.get(field) : null;
		// Goes through isTrue, so a field holding "1" or 2 reads true and "yes" reads false.
		return v == null || v.isNull() ? fallback : isTrue(v);
	}

	public static ObjectNode getObject(JsonNode node, String field) {
		JsonNode v = node != null ? node.get(field) : null;
		return v instanceof ObjectNode ? (ObjectNode) v : null;
	}

	/** true, a non-zero number, or the text "true"/"1". */
	public static boolean isTrue(JsonNode v) {
		if (v == null || v.isNull()) return false;
		if (v.isBoolean()) return v.booleanValue();
		// Any non-zero value counts, e.g. 0.5 is true and 0.0 false.
		if (v.isNumber()) return v.asDouble() != 0;
		String s = v.asText();
		return "true".equalsIgnoreCase(s) || "1".equals(s);
	}

	/** Structural equality; both null (or json null) are equal. */
	public static boolean areEqual(JsonNode a, JsonNode b, Enum<?> mode) {
		// A missing node, json null and a Java null all count as absent, so a missing field equals
		// an explicit null.
		boolean aNull = a == null || a.isNull() || a.isMissingNode();
		boolean bNull = b == null || b.isNull() || b.isMissingNode();
		if (aNull || bNull) return aNull == bNull;
		if (a.isNumber() && b.isNumber()) {
			// Integral nodes of different widths compare as BigInteger, so an int 1 equals a long
			// 1.
			if (a.isIntegralNumber() && b.isIntegralNumber()) return a.bigIntegerValue().equals(b.bigIntegerValue());
			// compareTo ignores scale: 1 and 1.0 become BigDecimal 1 and 1.0, which compare as 0.
			return a.decimalValue().compareTo(b.decimalValue()) == 0;
		}
		if (a.isObject() && b.isObject()) {
			// With equal sizes and unique keys, finding every key of a in b proves b has no
			// others; field order does not matter.
			if (a.size() != b.size()) return false;
			Iterator<Map.Entry<String, JsonNode>> it = a.fields();
			while (it.hasNext()) {
				Map.Entry<String, JsonNode> e = it.next();
				if (!b.has(e.getKey())) return false;
				if (!areEqual(e.getValue(), b.get(e.getKey()), mode)) return false;
			}
			return true;
		}
		if (a.isArray() && b.isArray()) {
			// Arrays compare position by position, so order matters.
			if (a.size() != b.size()) return false;
			for (int i = 0; i < a.size(); i++) {
				if (!areEqual(a.get(i), b.get(i), mode)) return false;
			}
			return true;
		}
		// Text and booleans use Jackson's own equality; nodes of different kinds, such as the
		// number 1 and the text "1", are unequal.
		return a.equals(b);
	}

	public static boolean isEqual(JsonNode a, JsonNode b, Enum<?> mode) { return areEqual(a, b, mode); }

	public static boolean matches(JsonNode a, JsonNode b, Enum<?> mode) { return areEqual(a, b, mode); }
}
