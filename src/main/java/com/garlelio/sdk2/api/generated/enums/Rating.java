/*
 * Resolves rating strings to shared Rating instances, one per distinct string, through the byValue
 * map that intern reads and create fills. fromJson and the converter both end in intern.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class Rating extends EnumValue {

	private static Map<String, Rating> byValue = new HashMap<>();

	/**
	 * Hands each node to fromJson, so a JSON null gives null, not an instance.
	 */
	public static final Parser<Rating> parser = Rating::fromJson;
	public static final FieldParser<Rating, FieldReader> converter = (r) -> intern(r.readFlag() ? r.readString() : null);

	public static final Rating ZERO = create("0");
	public static final Rating ONE = create("1");
	public static final Rating TWO = create("2");
	public static final Rating THREE = create("3");
	/**
	 * Values are strings: fromJson on the number 4 reads "4" via asText and returns this constant,
	 * while 5 misses and yields a new instance.
	 */
	public static final Rating FOUR = create("4");

	private Rating(String value) {
		super(value);
	}

	private static Rating create(String value) {
		Rating inst = new Rating(value);
		byValue.put(inst.value, inst);
		return inst;
	}

	public static Rating intern(String value) {
		Rating inst = byValue.get(value);
		if (inst != null) return inst;
		return create(value);
	}

	public static Rating fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		return intern(json.asText());
	}

}
