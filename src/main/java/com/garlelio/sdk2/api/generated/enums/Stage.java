/*
 * Resolves stage strings to shared Stage instances through intern, which reuses a byValue entry or
 * creates and registers one. fromJson and the converter both lead there.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class Stage extends EnumValue {

	private static Map<String, Stage> byValue = new HashMap<>();

	public static final Parser<Stage> parser = Stage::fromJson;
	public static final FieldParser<Stage, FieldReader> converter = (r) -> intern(r.readFlag() ? r.readString() : null);

	public static final Stage ONE = create("1");
	public static final Stage TWO = create("2");
	/**
	 * Only "1" to "3" are predefined; fromJson on the number 0 reads "0" via asText and creates a
	 * new instance.
	 */
	public static final Stage THREE = create("3");

	private Stage(String value) {
		super(value);
	}

	private static Stage create(String value) {
		Stage inst = new Stage(value);
		byValue.put(inst.value, inst);
		return inst;
	}

	public static Stage intern(String value) {
		Stage inst = byValue.get(value);
		if (inst != null) return inst;
		return create(value);
	}

	public static Stage fromJson(JsonNode json) {
		// A null reference or JSON null returns null here, never an instance.
		if (json == null || json.isNull()) return null;
		return intern(json.asText());
	}

}
