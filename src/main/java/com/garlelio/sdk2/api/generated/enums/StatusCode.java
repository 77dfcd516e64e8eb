/*
 * Resolves status codes from JSON into StatusCode objects keyed by their text. Codes "0" to "3"
 * are registered during class loading, and other codes are registered as they are first parsed.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.StringEnum;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class StatusCode extends StringEnum {

	/**
	 * Shared by every lookup of this type: create writes to it and fromString reads it.
	 */
	private static Map<String, StatusCode> instances = new HashMap<>();

	public static final Parser<StatusCode> PARSER = StatusCode::fromJson;
	public static final FieldParser<StatusCode, FieldReader> WRAPPED_PARSER = reader -> fromJson(reader.readFlag() ? reader.readNode() : null);
	public static final StatusCode VALUE_0 = create("0");
	public static final StatusCode VALUE_1 = create("1");
	public static final StatusCode VALUE_2 = create("2");
	public static final StatusCode VALUE_3 = create("3");

	private StatusCode(String value) {
		super(value);
	}

	private static StatusCode create(String value) {
		StatusCode i = new StatusCode(value);
		instances.put(i.value, i);
		return i;
	}

	public static StatusCode fromString(String value) {
		StatusCode i = instances.get(value);
		if (i != null) return i;
		return create(value);
	}

	public static StatusCode fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		// asText turns the JSON number 1 into "1", so numeric and string forms of a code resolve
		// to the same VALUE_1.
		return fromString(node.asText());
	}

}
