/*
 * Maps level codes from JSON to Level objects, with "0", "1" and "2" registered at class load. Any
 * other text becomes a newly registered instance on its first lookup.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.StringEnum;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class Level extends StringEnum {

	private static Map<String, Level> instances = new HashMap<>();

	public static final Parser<Level> PARSER = Level::fromJson;
	/**
	 * Used when a field is prefixed by a presence flag in the reader: the node is read only when
	 * the flag is true.
	 */
	public static final FieldParser<Level, FieldReader> WRAPPED_PARSER = reader -> fromJson(reader.readFlag() ? reader.readNode() : null);
	public static final Level VALUE_0 = create("0");
	public static final Level VALUE_1 = create("1");
	public static final Level VALUE_2 = create("2");

	private Level(String value) {
		super(value);
	}

	private static Level create(String value) {
		Level i = new Level(value);
		instances.put(i.value, i);
		return i;
	}

	public static Level fromString(String value) {
		Level i = instances.get(value);
		if (i != null) return i;
		return create(value);
	}

	public static Level fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		// The JSON number 2 and the string "2" both pass through asText as "2" and yield VALUE_2.
		return fromString(node.asText());
	}

}
