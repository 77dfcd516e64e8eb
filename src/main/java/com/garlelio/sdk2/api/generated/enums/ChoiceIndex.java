/*
 * Turns JSON values into shared ChoiceIndex objects keyed by their text. The five predefined ones
 * register themselves in a static map as the class loads. fromString hands back a registered
 * object, or registers a new one for any other text.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.StringEnum;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class ChoiceIndex extends StringEnum {

	/**
	 * Must stay above the constants, because each constant's create call writes into this map
	 * during static initialization.
	 */
	private static Map<String, ChoiceIndex> instances = new HashMap<>();

	public static final Parser<ChoiceIndex> PARSER = ChoiceIndex::fromJson;
	public static final FieldParser<ChoiceIndex, FieldReader> WRAPPED_PARSER = reader -> fromJson(reader.readFlag() ? reader.readNode() : null);
	public static final ChoiceIndex VALUE_3 = create("3");
	public static final ChoiceIndex VALUE_2 = create("2");
	public static final ChoiceIndex VALUE_5 = create("5");
	public static final ChoiceIndex VALUE_4 = create("4");
	public static final ChoiceIndex VALUE_6 = create("6");

	private ChoiceIndex(String value) {
		super(value);
	}

	private static ChoiceIndex create(String value) {
		ChoiceIndex i = new ChoiceIndex(value);
		instances.put(i.value, i);
		return i;
	}

	public static ChoiceIndex fromString(String value) {
		ChoiceIndex i = instances.get(value);
		if (i != null) return i;
		return create(value);
	}

	public static ChoiceIndex fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		// asText gives a numeric node's textual form, so the JSON number 3 and the string "3" both
		// resolve to VALUE_3.
		return fromString(node.asText());
	}

}
