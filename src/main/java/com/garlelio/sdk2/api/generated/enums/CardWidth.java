/*
 * Resolves card width strings to shared CardWidth instances held in byValue. The two constants
 * register while the class initializes, and fromJson and the converter reach create only after
 * intern misses, so each distinct string maps to one instance.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class CardWidth extends EnumValue {

	private static Map<String, CardWidth> byValue = new HashMap<>();

	public static final Parser<CardWidth> parser = CardWidth::fromJson;
	public static final FieldParser<CardWidth, FieldReader> converter = (r) -> intern(r.readFlag() ? r.readString() : null);

	public static final CardWidth REGULAR_WIDTH = create("regularWidth");
	public static final CardWidth COMPACT_WIDTH = create("compactWidth");

	private CardWidth(String value) {
		super(value);
	}

	private static CardWidth create(String value) {
		CardWidth inst = new CardWidth(value);
		byValue.put(inst.value, inst);
		return inst;
	}

	public static CardWidth intern(String value) {
		CardWidth inst = byValue.get(value);
		if (inst != null) return inst;
		// A miss is not an error: the new instance is registered, so an unlisted string such as
		// "fullWidth" returns the same object on its next lookup.
		return create(value);
	}

	public static CardWidth fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		return intern(json.asText());
	}

}
