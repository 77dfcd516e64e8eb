package com.garlelio.sdk2.api.codec;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelRef;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.value.NodeValue;
import com.garlelio.util.json.JsonComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Converts the field values of the generated models to and from json, copies them, and compares
 * them for merges. The account, premium and purchase models call some operations under other
 * names; those names, at the end, hand on to the operations above.
 */
public class JsonValues {

	/**
	 * The shared mapper that parse and the model builders use, so its configuration governs every
	 * tree here. The alias fields below refer to this same instance.
	 */
	public static final ObjectMapper OBJECT_MAPPER = JsonComparator.getObjectMapper();
	public static final JsonNodeFactory JSON_NODE_FACTORY = JsonNodeFactory.instance;

	// ---- canonical operations ----

	/**
	 * An immutable copy of a field value: lists and maps are copied (and cannot be changed
	 * afterwards), json is deep-copied, everything else is immutable already and returned as is.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T copy(T value) {
		if (value == null) return null;
		// The copy is shallow: the list is new and unmodifiable, but its elements are the same
		// objects. Example: copying [a, b] and then adding c to the original leaves the copy as
		// [a, b].
		if (value instanceof List) return (T) Collections.unmodifiableList(new ArrayList<>((List<?>) value));
		// LinkedHashMap keeps the source's iteration order, so json written from the copy keeps
		// the same key order.
		if (value instanceof Map) return (T) Collections.unmodifiableMap(new LinkedHashMap<>((Map<?, ?>) value));
		if (value instanceof JsonNode) return (T) ((JsonNode) value).deepCopy();
		// Strings, boxed numbers, models and value wrappers come back as the same reference.
		return value;
	}

	/**
	 * Java picks this overload over the generic copy when the argument is an ObjectNode, so such
	 * calls also drop the listed keys.
	 */
	public static ObjectNode copy(ObjectNode node, String... without) {
		return copyNode(node, without);
	}

	/** Parses json text that holds an object; null text gives null. */
	public static ObjectNode parseObject(String json) {
		JsonNode node = parse(json);
		// Text that holds an array or a scalar also gives null here rather than an error; only
		// malformed text throws, and it throws from parse.
		return node instanceof ObjectNode ? (ObjectNode) node : null;
	}

	/** The json form of a field value; null stays null (put writes it as json null). */
	public static JsonNode toJsonValue(Object value) {
		// The checks run from top to bottom and the first match wins, so a value that is both a
		// Model and a Collection is written through its own toJson.
		if (value == null) return null;
		if (value instanceof JsonNode) return (JsonNode) value;
		if (value instanceof Model) return ((Model) value).toJson();
		if (value instanceof String) return JSON_NODE_FACTORY.textNode((String) value);
		if (value instanceof Integer) return JSON_NODE_FACTORY.numberNode((Integer) value);
		if (value instanceof Long) return longNode((Long) value);
		if (value instanceof Double) return JSON_NODE_FACTORY.numberNode((Double) value);
		if (value instanceof Float) return JSON_NODE_FACTORY.numberNode((Float) value);
		if (value instanceof Boolean) return JSON_NODE_FACTORY.booleanNode((Boolean) value);
		if (value instanceof Timestamp) return longNode(((Timestamp) value).value);
		if (value instanceof Url) return JSON_NODE_FACTORY.textNode(((Url) value).url);
		if (value instanceof com.garlelio.sdk2.api.value.Url) return JSON_NODE_FACTORY.textNode(((com.garlelio.sdk2.api.value.Url) value).text);
		if (value instanceof Privacy) return JSON_NODE_FACTORY.textNode(((Privacy) value).value);
		if (value instanceof FriendId) return JSON_NODE_FACTORY.textNode(((FriendId) value).value);
		if (value instanceof Email) return JSON_NODE_FACTORY.textNode(((Email) value).value);
		if (value instanceof EmailAddress) return JSON_NODE_FACTORY.textNode(((EmailAddress) value).value);
		if (value instanceof com.garlelio.sdk2.api.value.Slug) return JSON_NODE_FACTORY.textNode(((com.garlelio.sdk2.api.value.Slug) value).value);
		if (value instanceof com.garlelio.sdk2.api.model.Item) return JSON_NODE_FACTORY.textNode(((com.garlelio.sdk2.api.model.Item) value).value);
		if (value instanceof NodeValue) return ((NodeValue) value).value;
		if (value instanceof ModelRef) return JSON_NODE_FACTORY.textNode(((ModelRef) value).id());
		if (value instanceof Collection) {
			ArrayNode array = JSON_NODE_FACTORY.arrayNode();
			for (Object o : (Collection<?>) value) {
				JsonNode n = toJsonValue(o);
				// A null element becomes an explicit json null, so the array keeps its length and
				// positions.
				array.add(n != null ? n : NullNode.getInstance());
			}
			return array;
		}
		if (value instanceof Map) {
			ObjectNode object = JSON_NODE_FACTORY.objectNode();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				JsonNode n = toJsonValue(e.getValue());
				// Keys become text through String.valueOf, so a null key is written as "null" and
				// two keys with the same text collapse, the later one winning.
				object.set(String.valueOf(e.getKey()), n != null ? n : NullNode.getInstance());
			}
			return object;
		}
		// An enum is written as its lower-cased constant name, for example a constant READ becomes
		// "read".
		if (value instanceof Enum) return JSON_NODE_FACTORY.textNode(((Enum<?>) value).name().toLowerCase());
		// Any other type falls back to its toString text.
		return JSON_NODE_FACTORY.textNode(String.valueOf(value));
	}

	/** A long as json: an int node when it fits, as the parser reads such numbers. */
	private static JsonNode longNode(long v) {
		// The test v == (int) v holds only when truncating to int loses nothing. For example, 42L
		// gives an int node 42, while 3000000000L stays a long node.
		return v == (int) v ? JSON_NODE_FACTORY.numberNode((int) v) : JSON_NODE_FACTORY.numberNode(v);
	}

	private static boolean missing(JsonNode node) {
		// A single test for the three empty forms: a key absent from an object (Java null), an
		// explicit json null, and Jackson's MissingNode that path lookups return.
		return node == null || node.isNull() || node.isMissingNode();
	}

	public static String asString(JsonNode node) {
		if (missing(node)) return null;
		// A scalar gives its text, so the number 7 gives "7"; objects and arrays give their
		// serialized json instead.
		return node.isValueNode() ? node.asText() : node.toString();
	}

	public static Integer asInteger(JsonNode node) {
		// Jackson's asInt gives 0 for text it cannot read as a number, so non-numeric text yields
		// 0, not null. asLong and asDouble behave the same way.
		return missing(node) ? null : node.asInt();
	}

	public static Long asLong(JsonNode node) {
		return missing(node) ? null : node.asLong();
	}

	public static Double asDouble(JsonNode node) {
		return missing(node) ? null : node.asDouble();
	}

	/** true/false, a number (non-zero is true), or the text "true"/"1". */
	public static Boolean asBoolean(JsonNode node) {
		return missing(node) ? null : JsonComparator.isTrue(node);
	}

	public static Timestamp toTimestamp(JsonNode node) {
		// The number is taken as a long exactly as given; no unit is converted here.
		return missing(node) ? null : new Timestamp(node.asLong());
	}

	public static Url asUrl(JsonNode node) {
		return missing(node) ? null : new Url(node.asText());
	}

	public static Privacy asPrivacy(JsonNode node) {
		return missing(node) ? null : new Privacy(node.asText());
	}

	public static FriendId readFriendId(JsonNode node) {
		return missing(node) ? null : new FriendId(node.asText());
	}

	public static Email parseEmail(JsonNode node) {
		return missing(node) ? null : new Email(node.asText());
	}

	public static EmailAddress asEmailAddress(JsonNode node) {
		return missing(node) ? null : new EmailAddress(node.asText());
	}

	/** Parses json text; null text gives null, invalid text throws. */
	public static JsonNode parse(String json) {
		if (json == null) return null;
		try {
			return OBJECT_MAPPER.readTree(json);
		} catch (IOException e) {
			// The checked IOException is rethrown unchecked, so callers such as the Parcelable
			// creators need no try block.
			throw new IllegalArgumentException("invalid json", e);
		}
	}

	/**
	 * Parses each element of a json array, or each value of an object keyed by id (the form the
	 * api gives some lists in); a missing or null node gives null.
	 */
	public static <T> List<T> readList(JsonNode node, Parser<T> parser) {
		if (missing(node)) return null;
		List<T> list = new ArrayList<>();
		// Iterating an object node walks its values in order and drops the keys. For example,
		// {"a":x,"b":y} gives [parse(x), parse(y)].
		if (node.isArray() || node.isObject()) {
			for (JsonNode n : node) list.add(parser.parse(n));
		} else {
			// A lone scalar becomes a one-element list instead of failing.
			list.add(parser.parse(node));
		}
		return Collections.unmodifiableList(list);
	}

	public static List<String> readStringList(JsonNode node) {
		return readList(node, STRING_PARSER);
	}

	public static List<String> readStringList(JsonNode node, Parser<String> parser) {
		return readList(node, parser);
	}

	public static <T> Map<String, T> readMap(JsonNode node, Parser<T> parser) {
		if (missing(node)) return null;
		Map<String, T> map = new LinkedHashMap<>();
		// fields() on an array or a scalar has no entries, so such a node gives an empty map, not
		// null.
		Iterator<Map.Entry<String, JsonNode>> it = node.fields();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> e = it.next();
			map.put(e.getKey(), parser.parse(e.getValue()));
		}
		return Collections.unmodifiableMap(map);
	}

	public static Map<String, String> parseMap(JsonNode node) {
		return readMap(node, STRING_PARSER);
	}

	public static Map<String, String> parseMap(JsonNode node, Parser<String> parser) {
		return readMap(node, parser);
	}

	/** Writes a value under a key unless it is null. */
	public static void put(ObjectNode node, String key, Object value) {
		// A null value writes nothing, so the key stays absent; a caller that needs an explicit
		// json null must set it itself.
		if (node == null || value == null) return;
		node.set(key, toJsonValue(value));
	}

	/** A deep copy of the node without the given keys; null stays null. */
	public static ObjectNode copyNode(ObjectNode node, String... without) {
		if (node == null) return null;
		// The deep copy means the removals never reach the caller's node. A null array of keys, or
		// keys not in the node, just leave the copy whole.
		ObjectNode copy = node.deepCopy();
		if (without != null) {
			for (String key : without) copy.remove(key);
		}
		return copy;
	}

	/**
	 * Whether the update changes a field: it has the field and the base either lacks it or has
	 * another value.
	 */
	public static boolean isChanged(boolean basePresent, boolean updatePresent, Object base, Object update) {
		// Examples: base "a" and update "a", both present, gives false; base absent and update
		// present as null gives true; update absent gives false whatever the base holds.
		return updatePresent && (!basePresent || !Objects.equals(base, update));
	}

	/** The update leaves the field as it is (the opposite of {@link #isChanged}). */
	public static boolean isUnchanged(boolean basePresent, boolean updatePresent, Object base, Object update) {
		return !isChanged(basePresent, updatePresent, base, update);
	}

	public static <T> List<T> replaceAt(List<T> list, int index, T value) {
		// Throws IndexOutOfBoundsException for an index outside the list and NullPointerException
		// for a null list; the input list is never changed.
		List<T> copy = new ArrayList<>(list);
		copy.set(index, value);
		return Collections.unmodifiableList(copy);
	}

	public static <T> Map<String, T> copyWith(Map<String, T> map, String key, T value) {
		// A null map is treated as empty. An existing key gets the new value but keeps its place
		// in iteration order.
		Map<String, T> copy = map != null ? new LinkedHashMap<>(map) : new LinkedHashMap<>();
		copy.put(key, value);
		return Collections.unmodifiableMap(copy);
	}

	// ---- shared parsers ----

	public static final Parser<String> STRING_PARSER = JsonValues::asString;
	public static final Parser<Integer> INTEGER_PARSER = JsonValues::asInteger;
	public static final Parser<Boolean> BOOLEAN_PARSER = JsonValues::asBoolean;
	public static final Parser<Map<String, String>> MAP_PARSER = JsonValues::parseMap;
	/**
	 * Unlike the other parsers, a json null node is deep-copied rather than turned into null; only
	 * a Java null gives null.
	 */
	public static final Parser<JsonNode> NODE_PARSER = node -> node == null ? null : node.deepCopy();


	// ---- the same under the names the account, premium and purchase models use ----

	public static final ObjectMapper NODE_FACTORY = OBJECT_MAPPER;

	/**
	 * Each alias field is the same object as OBJECT_MAPPER or STRING_PARSER, so anything done to
	 * one is seen through all of them.
	 */
	public static final ObjectMapper MAPPER = OBJECT_MAPPER;

	public static final Parser<String> STRING_CONVERTER = STRING_PARSER;

	public static final ObjectMapper json = OBJECT_MAPPER;

	public static final Parser<String> stringParser = STRING_PARSER;

	public static final Parser<String> valueConverter = STRING_PARSER;

	/**
	 * Each alias from here on only forwards. For example, value, string, immutable, copyList,
	 * copyOf, normalize and stringOf all return exactly what copy returns, with no conversion to
	 * text.
	 */
	public static <T> T value(T value) {
		return copy(value);
	}

	/**
	 * As with copy, an ObjectNode argument selects this overload, so it deep-copies the node and
	 * drops the listed keys.
	 */
	public static ObjectNode value(ObjectNode node, String... without) {
		return copyNode(node, without);
	}

	public static <T> T string(T value) {
		return copy(value);
	}

	public static ObjectNode string(ObjectNode node, String... without) {
		return copyNode(node, without);
	}


	public static <T> T immutable(T value) {
		return copy(value);
	}

	public static ObjectNode immutable(ObjectNode node, String... without) {
		return copyNode(node, without);
	}

	public static <T> T copyList(T value) {
		return copy(value);
	}

	public static <T> T copyOf(T value) {
		return copy(value);
	}

	public static <T> T normalize(T value) {
		return copy(value);
	}

	public static <T> T stringOf(T value) {
		return copy(value);
	}

	public static JsonNode toJson(Object value) {
		return toJsonValue(value);
	}

	/**
	 * Any value is accepted here, not only collections: a string gives a text node and a model
	 * gives its toJson.
	 */
	public static JsonNode toArrayNode(Object value) {
		return toJsonValue(value);
	}

	/**
	 * Forwards to toJsonValue, so a number gives a number node and a list gives an array node, not
	 * text.
	 */
	public static JsonNode toStringNode(Object value) {
		return toJsonValue(value);
	}

	public static String toStringValue(JsonNode node) {
		return asString(node);
	}

	public static JsonNode parseJson(String json) {
		return parse(json);
	}

	public static void putIfNotNull(ObjectNode node, String key, Object value) {
		put(node, key, value);
	}

	public static void putValue(ObjectNode node, String key, Object value) {
		put(node, key, value);
	}

	public static ObjectNode immutableNode(ObjectNode node, String... without) {
		return copyNode(node, without);
	}

	public static ObjectNode copyExcluding(ObjectNode node, String... without) {
		return copyNode(node, without);
	}

	public static ObjectNode copyFields(ObjectNode node, String... without) {
		return copyNode(node, without);
	}

	/**
	 * Returns exactly what isChanged returns: true when the update holds the field and the base
	 * lacks it or differs.
	 */
	public static boolean isSame(boolean basePresent, boolean updatePresent, Object base, Object update) {
		return isChanged(basePresent, updatePresent, base, update);
	}

	public static Integer toInteger(JsonNode node) {
		return asInteger(node);
	}

	public static Url toUrl(JsonNode node) {
		return asUrl(node);
	}

	/**
	 * asList, toList and parseList all forward to readList, so each of them also accepts an object
	 * keyed by id, and each gives null for a missing node.
	 */
	public static <T> List<T> asList(JsonNode node, Parser<T> parser) {
		return readList(node, parser);
	}

	public static <T> List<T> toList(JsonNode node, Parser<T> parser) {
		return readList(node, parser);
	}

	public static <T> List<T> parseList(JsonNode node, Parser<T> parser) {
		return readList(node, parser);
	}
}
