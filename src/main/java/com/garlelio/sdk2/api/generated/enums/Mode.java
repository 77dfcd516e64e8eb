/*
 * Resolves mode codes from JSON into Mode objects held in a static map, so each distinct code
 * string maps to one object after its first appearance.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.StringEnum;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class Mode extends StringEnum {

	/**
	 * Filled during static initialization by the three constants below, which is why it is
	 * declared first.
	 */
	private static Map<String, Mode> instances = new HashMap<>();

	public static final Parser<Mode> PARSER = Mode::fromJson;
	public static final FieldParser<Mode, FieldReader> WRAPPED_PARSER = reader -> fromJson(reader.readFlag() ? reader.readNode() : null);
	public static final Mode VALUE_0 = create("0");
	public static final Mode VALUE_1 = create("1");
	public static final Mode VALUE_2 = create("2");

	private Mode(String value) {
		super(value);
	}

	private static Mode create(String value) {
		Mode i = new Mode(value);
		instances.put(i.value, i);
		return i;
	}

	public static Mode fromString(String value) {
		Mode i = instances.get(value);
		if (i != null) return i;
		return create(value);
	}

	public static Mode fromJson(JsonNode node) {
		// Returns null for a missing or JSON-null node; any other node is converted to text and
		// looked up.
		if (node == null || node.isNull()) return null;
		return fromString(node.asText());
	}

}
