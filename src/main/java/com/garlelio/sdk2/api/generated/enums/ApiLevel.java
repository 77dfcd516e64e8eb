/*
 * Resolves API level strings to shared ApiLevel instances kept in byValue, creating and
 * registering one for any string not yet seen. The five constants are registered while the class
 * initializes, so intern and fromJson find them first.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class ApiLevel extends EnumValue {

	private static Map<String, ApiLevel> byValue = new HashMap<>();

	public static final Parser<ApiLevel> parser = ApiLevel::fromJson;
	public static final FieldParser<ApiLevel, FieldReader> converter = (r) -> intern(r.readFlag() ? r.readString() : null);

	public static final ApiLevel ZERO = create("0");
	public static final ApiLevel ONE = create("1");
	public static final ApiLevel TWO = create("2");
	public static final ApiLevel THREE = create("3");
	public static final ApiLevel MINUS_ONE = create("-1");

	private ApiLevel(String value) {
		super(value);
	}

	private static ApiLevel create(String value) {
		ApiLevel inst = new ApiLevel(value);
		byValue.put(inst.value, inst);
		return inst;
	}

	public static ApiLevel intern(String value) {
		ApiLevel inst = byValue.get(value);
		if (inst != null) return inst;
		return create(value);
	}

	public static ApiLevel fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		// asText gives a number node's text, so 2 and "2" both return TWO and -1 returns
		// MINUS_ONE, while 2.0 gives "2.0" and a new instance.
		return intern(json.asText());
	}

}
