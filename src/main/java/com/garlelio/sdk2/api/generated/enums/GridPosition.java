/*
 * Turns grid positions from JSON into GridPosition objects, with the values "1" through "8"
 * registered at class load. fromJson and the wrapped parser both funnel into fromString, which
 * reuses a registered object or records a new one.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.StringEnum;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class GridPosition extends StringEnum {

	/**
	 * Must be initialized before the constants below, since each create call stores into it.
	 */
	private static Map<String, GridPosition> instances = new HashMap<>();

	public static final Parser<GridPosition> PARSER = GridPosition::fromJson;
	public static final FieldParser<GridPosition, FieldReader> WRAPPED_PARSER = reader -> fromJson(reader.readFlag() ? reader.readNode() : null);
	public static final GridPosition VALUE_1 = create("1");
	public static final GridPosition VALUE_2 = create("2");
	public static final GridPosition VALUE_3 = create("3");
	public static final GridPosition VALUE_4 = create("4");
	public static final GridPosition VALUE_5 = create("5");
	public static final GridPosition VALUE_6 = create("6");
	public static final GridPosition VALUE_7 = create("7");
	public static final GridPosition VALUE_8 = create("8");

	private GridPosition(String value) {
		super(value);
	}

	private static GridPosition create(String value) {
		GridPosition i = new GridPosition(value);
		instances.put(i.value, i);
		return i;
	}

	public static GridPosition fromString(String value) {
		GridPosition i = instances.get(value);
		if (i != null) return i;
		return create(value);
	}

	public static GridPosition fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		// A JSON number is read via asText, so 9 becomes "9"; that value is not predefined and
		// therefore gets its own newly registered instance.
		return fromString(node.asText());
	}

}
