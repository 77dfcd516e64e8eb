/*
 * Resolves card size strings to shared CardSize instances through intern, which checks byValue and
 * creates and registers an instance on a miss. fromJson and the two parser fields are the entry
 * points.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class CardSize extends EnumValue {

	private static Map<String, CardSize> byValue = new HashMap<>();

	public static final Parser<CardSize> parser = CardSize::fromJson;
	/**
	 * When readFlag is false, intern is called with null rather than the lambda returning null,
	 * unlike fromJson on a JSON null.
	 */
	public static final FieldParser<CardSize, FieldReader> converter = (r) -> intern(r.readFlag() ? r.readString() : null);

	public static final CardSize REGULAR_HEIGHT = create("regularHeight");
	public static final CardSize COMPACT_HEIGHT = create("compactHeight");
	public static final CardSize MINI = create("mini");

	private CardSize(String value) {
		super(value);
	}

	private static CardSize create(String value) {
		CardSize inst = new CardSize(value);
		byValue.put(inst.value, inst);
		return inst;
	}

	public static CardSize intern(String value) {
		CardSize inst = byValue.get(value);
		if (inst != null) return inst;
		return create(value);
	}

	public static CardSize fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		return intern(json.asText());
	}

}
