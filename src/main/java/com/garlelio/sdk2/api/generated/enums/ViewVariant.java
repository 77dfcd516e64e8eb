/*
 * Converts variant values from JSON into ViewVariant objects, with "1" and "2" registered at class
 * load. fromString registers any other value the first time it appears.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.StringEnum;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class ViewVariant extends StringEnum {

	private static Map<String, ViewVariant> instances = new HashMap<>();

	public static final Parser<ViewVariant> PARSER = ViewVariant::fromJson;
	/**
	 * Reads a presence flag first and passes null to fromJson when it is false, so the field
	 * parses to null.
	 */
	public static final FieldParser<ViewVariant, FieldReader> WRAPPED_PARSER = reader -> fromJson(reader.readFlag() ? reader.readNode() : null);
	public static final ViewVariant VALUE_1 = create("1");
	public static final ViewVariant VALUE_2 = create("2");

	private ViewVariant(String value) {
		super(value);
	}

	private static ViewVariant create(String value) {
		ViewVariant i = new ViewVariant(value);
		instances.put(i.value, i);
		return i;
	}

	public static ViewVariant fromString(String value) {
		ViewVariant i = instances.get(value);
		if (i != null) return i;
		return create(value);
	}

	public static ViewVariant fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		// A JSON number 2 is read as the text "2" and resolves to VALUE_2.
		return fromString(node.asText());
	}

}
