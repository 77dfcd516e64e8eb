/*
 * Resolves header style names from JSON to shared HeaderStyle objects through a static registry.
 * create fills it, first with the three constants and later with any unfamiliar name that
 * fromString receives.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.StringEnum;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class HeaderStyle extends StringEnum {

	private static Map<String, HeaderStyle> instances = new HashMap<>();

	public static final Parser<HeaderStyle> PARSER = HeaderStyle::fromJson;
	/**
	 * Consumes a flag before anything else; a false flag skips the node read and yields null.
	 */
	public static final FieldParser<HeaderStyle, FieldReader> WRAPPED_PARSER = reader -> fromJson(reader.readFlag() ? reader.readNode() : null);
	public static final HeaderStyle HEADER = create("header");
	public static final HeaderStyle LEFT_HEADER = create("left_header");
	public static final HeaderStyle HEADER_WITH_LEFT_HEADER = create("header_with_left_header");

	private HeaderStyle(String value) {
		super(value);
	}

	private static HeaderStyle create(String value) {
		HeaderStyle i = new HeaderStyle(value);
		instances.put(i.value, i);
		return i;
	}

	public static HeaderStyle fromString(String value) {
		// Lookup is by exact string, so "Header" in a different case misses and becomes a separate
		// new instance.
		HeaderStyle i = instances.get(value);
		if (i != null) return i;
		return create(value);
	}

	public static HeaderStyle fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		return fromString(node.asText());
	}

}
