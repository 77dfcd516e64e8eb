/*
 * Converts toggle values from JSON into ToggleState objects, with only "1" predefined. fromString
 * registers and returns a new object for any other text, so later calls reuse it.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.StringEnum;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class ToggleState extends StringEnum {

	/**
	 * Declared before VALUE_1, whose create call stores into it while the class is initialized.
	 */
	private static Map<String, ToggleState> instances = new HashMap<>();

	public static final Parser<ToggleState> PARSER = ToggleState::fromJson;
	public static final FieldParser<ToggleState, FieldReader> WRAPPED_PARSER = reader -> fromJson(reader.readFlag() ? reader.readNode() : null);
	public static final ToggleState VALUE_1 = create("1");

	private ToggleState(String value) {
		super(value);
	}

	private static ToggleState create(String value) {
		ToggleState i = new ToggleState(value);
		instances.put(i.value, i);
		return i;
	}

	public static ToggleState fromString(String value) {
		ToggleState i = instances.get(value);
		if (i != null) return i;
		return create(value);
	}

	public static ToggleState fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		// A JSON 0 becomes "0" through asText; that value is not predefined, so the first such
		// value creates a new instance.
		return fromString(node.asText());
	}

}
