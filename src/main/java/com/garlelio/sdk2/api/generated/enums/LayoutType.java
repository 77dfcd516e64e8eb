/*
 * Converts layout names from JSON into LayoutType objects. It reuses the registered instance for
 * "header", "page", "switch" or any name seen before, and otherwise creates and registers one.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.StringEnum;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class LayoutType extends StringEnum {

	/**
	 * Holds only LayoutType instances and is separate from HeaderStyle's map, so "header" here and
	 * "header" in HeaderStyle are distinct objects.
	 */
	private static Map<String, LayoutType> instances = new HashMap<>();

	public static final Parser<LayoutType> PARSER = LayoutType::fromJson;
	public static final FieldParser<LayoutType, FieldReader> WRAPPED_PARSER = reader -> fromJson(reader.readFlag() ? reader.readNode() : null);
	public static final LayoutType HEADER = create("header");
	public static final LayoutType PAGE = create("page");
	public static final LayoutType SWITCH = create("switch");

	private LayoutType(String value) {
		super(value);
	}

	private static LayoutType create(String value) {
		LayoutType i = new LayoutType(value);
		instances.put(i.value, i);
		return i;
	}

	public static LayoutType fromString(String value) {
		LayoutType i = instances.get(value);
		if (i != null) return i;
		// The new object is stored before being returned, so the next lookup of this text finds
		// it.
		return create(value);
	}

	public static LayoutType fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		return fromString(node.asText());
	}

}
