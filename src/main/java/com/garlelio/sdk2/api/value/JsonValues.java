package com.garlelio.sdk2.api.value;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Item;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelRef;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.param.read.Extractor;
import com.garlelio.sdk2.api.model.param.write.MergeContext;
import com.garlelio.util.json.JsonComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Converts between Jackson trees and the SDK's value types and collections. Parser constants wrap
 * the static read* methods so readList and readMap can parse each element, while toJsonArray and
 * toJsonObject go the other way, unwrapping models, value wrappers and boxed primitives into nodes
 * built by the shared jsonMapper. Extractor and Setter fields bind FieldReader and FieldWriter
 * calls, and the isChanged overloads decide whether an edit counts, optionally ignoring edits that
 * leave the value equal.
 */
public class JsonValues {

	/**
	 * Method references to the read* methods below, shaped as Parser so readList and readMap can
	 * apply one per element; each returns null for a missing or JSON null node.
	 */
	public static final Parser<Boolean> booleanReader = JsonValues::readBoolean;
	public static final Parser<Integer> intReader = JsonValues::readInt;
	public static final Parser<Double> doubleReader = JsonValues::readDouble;
	public static final Parser<Url> textValueReader = JsonValues::readTextValue;
	public static final Parser<String> stringReader = JsonValues::readText;
	public static final Parser<Timestamp> timestampReader = JsonValues::readTimestamp;
	public static final Parser<Privacy> stringWrapperReader = JsonValues::readStringWrapper;
	public static final Parser<Slug> slugReader = JsonValues::readSlug;

	/**
	 * One shared mapper builds every node and parses every string in this class.
	 */
	public static final ObjectMapper jsonMapper = JsonComparator.createMapper();

	/**
	 * Read values from a {@link FieldReader}; unset fields give null.
	 */
	public static Extractor<String, FieldReader> stringExtractor = (w) -> w.isSet() ? w.asString() : null;
	public static Extractor<Integer, FieldReader> intExtractor = (w) -> w.isSet() ? w.asInt() : null;
	public static Extractor<Long, FieldReader> longExtractor = (w) -> w.isSet() ? w.asLong() : null;
	public static Extractor<Double, FieldReader> doubleExtractor = (w) -> w.isSet() ? w.asDouble() : null;
	public static Extractor<Double, FieldReader> doubleExtractorAlt = (w) -> w.isSet() ? w.asDoubleAlt() : null;
	public static Extractor<Boolean, FieldReader> booleanExtractor = (w) -> w.isSet() ? w.asBoolean() : null;


	/**
	 * Write values into a {@link FieldWriter}.
	 */
	public static MergeContext.Setter<FieldWriter, Integer> intParamWriter = (p, v) -> p.put(v, true);
	public static MergeContext.Setter<FieldWriter, Boolean> booleanParamWriter = (p, v) -> p.put(v, true);
	public static MergeContext.Setter<FieldWriter, String> stringParamWriter = (p, v) -> p.put(v, true);
	/**
	 * Every setter passes true for onlySetIfChanged; the Item setter writes Item.value through
	 * putItem.
	 */
	public static MergeContext.Setter<FieldWriter, Item> objectParamWriter = (p, v) -> p.putItem(v, true);

	public static ObjectNode toJson(Model model) {
		return model != null ? model.toJson() : null;
	}

	/**
	 * Elements are mapped in list order by runtime type: a ModelRef becomes its id, wrappers
	 * become their inner text or seconds, and null becomes JSON null. Example: [Timestamp(5), "a",
	 * null] gives [5,"a",null]. A type not in the chain, such as Long, throws.
	 */
	public static ArrayNode toJsonArray(List array) {
		if (array == null) return null;
		ArrayNode out = jsonMapper.createArrayNode();
		for (Object value : array) {
			if (value instanceof Model) {
				out.add(((Model) value).toJson());
			} else if (value instanceof ModelRef) {
				out.add(((ModelRef) value).id());

			} else if (value instanceof Url) {
				out.add(textOf(((Url) value)));
			} else if (value instanceof NodeValue) {
				out.add(nodeOf(((NodeValue) value)));
			} else if (value instanceof Timestamp) {
				out.add(secondsOf(((Timestamp) value)));
			} else if (value instanceof Privacy) {
				out.add(textOf(((Privacy) value)));
			} else if (value instanceof Slug) {
				out.add(textOf(((Slug) value)));

			} else if (value instanceof String) {
				out.add(identity((String) value));

			} else if (value instanceof Double) {
				out.add(identity((Double) value));

			} else if (value instanceof Integer) {
				out.add(identity((Integer) value));

			} else if (value instanceof Float) {
				out.add(identity((Float) value));

			} else if (value instanceof Boolean) {
				out.add(identity((Boolean) value));

			} else if (value == null) {
				out.add(NullNode.getInstance());
			} else {
				throw new RuntimeException("unknown type " + value);
			}
		}
		return out;
	}

	/**
	 * Same mapping per entry as toJsonArray, but with no ModelRef or Boolean branch, so those
	 * values throw here; entries are added in the map's iteration order.
	 */
	public static ObjectNode toJsonObject(Map<String, ?> map) {
		if (map == null) return null;

		ObjectNode object = jsonMapper.createObjectNode();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value instanceof Model) {
				object.put(key, ((Model) value).toJson());
			} else if (value instanceof Url) {
				object.put(key, textOf(((Url) value)));
			} else if (value instanceof Timestamp) {
				object.put(key, secondsOf(((Timestamp) value)));
			} else if (value instanceof Privacy) {
				object.put(key, textOf(((Privacy) value)));
			} else if (value instanceof NodeValue) {
				object.put(key, nodeOf(((NodeValue) value)));
			} else if (value instanceof Slug) {
				object.put(key, textOf(((Slug) value)));

			} else if (value instanceof String) {
				object.put(key, identity((String) value));

			} else if (value instanceof Double) {
				object.put(key, identity((Double) value));

			} else if (value instanceof Integer) {
				object.put(key, identity((Integer) value));

			} else if (value instanceof Float) {
				object.put(key, identity((Float) value));

			} else if (value == null) {
				object.put(key, NullNode.getInstance());
			} else {
				throw new RuntimeException("unknown type " + value);
			}
		}
		return object;
	}

	/**
	 * Each unwrapper returns null for a null wrapper instead of dereferencing it.
	 */
	public static String textOf(Url val) {
		return val == null ? null : val.text;
	}

	public static String textOf(Slug val) {
		return val == null ? null : val.value;
	}

	public static String textOf(Privacy val) {
		return val == null ? null : val.value;
	}

	public static JsonNode nodeOf(NodeValue val) {
		return val == null ? null : val.value;
	}

	public static String textOf(Item o) {
		return o == null ? null : o.value;
	}

	public static Long secondsOf(Timestamp val) {
		return val == null ? null : val.seconds;
	}

	/**
	 * Uses Jackson's asLong, so text "42" gives 42 and text that is not a number gives 0 rather
	 * than an error.
	 */
	public static Timestamp readTimestamp(JsonNode val) {
		return isMissing(val) ? null : new Timestamp(val.asLong());
	}

	/**
	 * Any scalar node is accepted through its text form, so the number 7 gives a Url with text
	 * "7".
	 */
	public static Url readTextValue(JsonNode val) {
		return isMissing(val) ? null : new Url(readText(val));
	}

	public static String readText(JsonNode val) {
		return isMissing(val) ? null : val.asText();
	}

	public static Slug readSlug(JsonNode val) {
		return isMissing(val) ? null : new Slug(readText(val));
	}

	public static Privacy readStringWrapper(JsonNode val) {
		return isMissing(val) ? null : new Privacy(readText(val));
	}

	/**
	 * As with readTimestamp, a non-numeric node gives 0.0 rather than failing.
	 */
	public static Double readDouble(JsonNode val) {
		return isMissing(val) ? null : val.asDouble();
	}

	/**
	 * Accepts a JSON boolean, the text "1" or "0" (exact match), the text true or false in any
	 * case, or an int-ranged integer 1 or 0; anything else, such as 2, "yes" or 1.0, reaches the
	 * throw below.
	 */
	public static Boolean readBoolean(JsonNode val) {
		if (isMissing(val)) {
			return null;

		} else if (val.isBoolean()) {
			return val.asBoolean(false);

		} else if (val.isTextual()) {
			if (val.asText().equals("1") || StringUtils.equalsIgnoreCase(val.asText(), "true")) {
				return true;
			} else if (val.asText().equals("0") || StringUtils.equalsIgnoreCase(val.asText(), "false")) {
				return false;
			}

		} else if (val.isInt()) {
			if (val.asInt() == 1) {
				return true;
			} else if (val.asInt() == 0) {
				return false;
			}
		}

		throw new RuntimeException("value is not boolean " + val);
	}

	/**
	 * Uses Jackson's asInt, so non-numeric text gives 0.
	 */
	public static Integer readInt(JsonNode val) {
		return isMissing(val) ? null : val.asInt();
	}

	/**
	 * Only Java null is skipped; a NullNode value is still written as a JSON null field.
	 */
	public static void putIfPresent(ObjectNode object, String name, JsonNode value) {
		if (value != null) object.put(name, value);
	}

	/**
	 * Null from parseTree passes through the cast; an array or scalar result fails it with
	 * ClassCastException.
	 */
	public static ObjectNode parseObject(String json) {
		return (ObjectNode) parseTree(json);
	}

	/**
	 * Blank input and input that fails to parse both return null, so callers cannot tell
	 * them apart. Parse errors are only logged.
	 */
	public static JsonNode parseTree(String json) {
		if (StringUtils.isBlank(json)) return null;
		try {
			return jsonMapper.readTree(json);
		} catch (IOException e) {
			Log2.logException(e);
			return null;
		}
	}

	/**
	 * Only Java null and a JSON null node count as missing; empty text or an empty container is
	 * parsed normally.
	 */
	private static boolean isMissing(JsonNode node) {
		return node == null || node.isNull();
	}

	/**
	 * An object input is read as a map and only its values are kept, in HashMap iteration order
	 * rather than field order; any other non-array node fails the ArrayNode cast. The read*
	 * parsers here turn null elements into null entries.
	 */
	public static <T> List<T> readList(JsonNode array, Parser<T> parser) {
		if (isMissing(array)) {
			return null;
		} else if (array.isObject()) {
			Map<String,T> map = readMap(array, parser);
			return Collections.unmodifiableList(new ArrayList<>(map.values()));
		}

		ArrayNode a = (ArrayNode) array;
		List<T> list = new ArrayList<>();
		for (JsonNode element : a) {
			list.add(parser.parse(element));
		}
		return Collections.unmodifiableList(list);
	}

	/**
	 * Returns a read-only view, not a copy, so later changes to the given list still show; null
	 * passes through.
	 */
	public static <T> List<T> unmodifiableList(List<T> list) {
		if (list == null) return null;
		return Collections.unmodifiableList(list);
	}

	/**
	 * An empty JSON array is accepted as an empty map, while a non-empty array or any scalar
	 * throws. Entries go into a fresh HashMap, so field order is not kept. Example: {"a":true}
	 * with booleanReader gives {a=true}.
	 */
	public static <T> Map<String, T> readMap(JsonNode object, Parser<T> parser) {
		if (isMissing(object)) {
			return null;
		} else if (object.isArray() && object.size() == 0) {
			return Collections.emptyMap();
		} else if (!object.isObject()) {
			throw new RuntimeException("Unable to parse this as map: " + object.toString());
		}

		ObjectNode a = (ObjectNode) object;
		Map<String, T> map = new HashMap<>();
		Iterator<Map.Entry<String, JsonNode>> i = a.fields();
		while (i.hasNext()) {
			Map.Entry<String,JsonNode> entry = i.next();
			map.put(entry.getKey(), parser.parse(entry.getValue()));
		}
		return Collections.unmodifiableMap(map);
	}

	public static <T> Map<String,T> unmodifiableMap(Map<String,T> map) {
		if (map == null) return null;
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Works on a deep copy so the input is untouched, and names not present are ignored. Example:
	 * {"a":1,"b":2} without "a","c" gives {"b":2}; without "a","b" it gives null.
	 */
	public static ObjectNode withoutFields(ObjectNode object, String... names) {
		if (object == null || object.size() == 0) return null;
		ObjectNode copy = object.deepCopy();
		for (String e : names) copy.remove(e);
		return copy.size() <= 0 ? null : copy;
	}


	// With ignoreNoop, a change only counts if the values differ (lists and maps are compared by size).
	public static boolean isChanged(boolean ignoreNoop, boolean isChanged, Model a, Model b) {
		// The isChanged flag must already be true; ignoreNoop then only vetoes it when FLAT_SIZED
		// equality finds the two models equal.
		return isChanged && (!ignoreNoop || !Equality.areEqual(Model.EqualityMode.FLAT_SIZED, a, b));
	}

	public static boolean isChanged(boolean ignoreNoop, boolean isChanged, List a, List b) {
		// A null list counts as size 0. Example: with ignoreNoop, [1,2] to [3,4] is not a change,
		// but null to [1] is.
		return isChanged && (!ignoreNoop || (a != null ? a.size() : 0) != (b != null ? b.size() : 0));
	}

	public static boolean isChanged(boolean ignoreNoop, boolean isChanged, Map a, Map b) {
		return isChanged && (!ignoreNoop || (a != null ? a.size() : 0) != (b != null ? b.size() : 0));
	}

	/**
	 * Overloads are picked by static type, so a list held in an Object variable lands here and is
	 * compared with null-safe equals.
	 */
	public static boolean isChanged(boolean ignoreNoop, boolean isChanged, Object a, Object b) {
		return isChanged && (!ignoreNoop || !ObjectUtils.equals(a, b));
	}

	/**
	 * Returns a new ArrayList with one slot replaced; list must be non-null and index within its
	 * size or set throws.
	 */
	public static <T extends Model> List<T> replaceAt(List<T> list, int index, T entry) {
		List<T> newList = new ArrayList<>(list);
		newList.set(index, entry);
		return newList;
	}

	/**
	 * Copies into a new HashMap and puts the entry, adding the key when absent; the input map is
	 * not changed.
	 */
	public static <T extends Model> Map<String, T> replaceEntry(Map<String,T> map, String key, T entry) {
		Map<String, T> newMap = new HashMap<>(map);
		newMap.put(key, entry);
		return newMap;
	}

	/**
	 * These overloads return their argument unchanged; toJsonArray and toJsonObject pass values
	 * through them before adding to the node.
	 */
	public static <T extends ModelRef> T identity(T ref) {
		return ref;
	}

	public static Boolean identity(Boolean value) {
		return value;
	}

	public static Double identity(Double value) {
		return value;
	}

	public static Float identity(Float value) {
		return value;
	}

	public static Integer identity(Integer value) {
		return value;
	}

	public static String identity(String value) {
		return value;
	}

	public static Privacy identity(Privacy value) {
		return value;
	}

	public static Slug identity(Slug value) {
		return value;
	}

	public static Timestamp identity(Timestamp value) {
		return value;
	}

	public static Url identity(Url value) {
		return value;
	}

	public static <T extends Model> T identity(T value) {
		return value;
	}

	public static Boolean identityAlt(Boolean value) {
		return value;
	}

	public static Double identityAlt(Double value) {
		return value;
	}

	public static Integer identityAlt(Integer value) {
		return value;
	}

	public static String identityAlt(String value) {
		return value;
	}

}
