/*
 * Resolves section type strings to shared SectionType instances. intern returns the entry stored
 * in byValue or creates and registers a new one, so an unlisted type still parses; fromJson and
 * the converter both call it.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class SectionType extends EnumValue {

	/**
	 * Static fields initialize top to bottom, so this map exists before the four constants call
	 * create.
	 */
	private static Map<String, SectionType> byValue = new HashMap<>();

	public static final Parser<SectionType> parser = SectionType::fromJson;
	public static final FieldParser<SectionType, FieldReader> converter = (r) -> intern(r.readFlag() ? r.readString() : null);

	public static final SectionType LIST = create("list");
	public static final SectionType CAROUSEL = create("carousel");
	public static final SectionType TILE_PROMPT = create("tile_prompt");
	public static final SectionType PLACEHOLDER_HEADER = create("placeholder_header");

	private SectionType(String value) {
		super(value);
	}

	private static SectionType create(String value) {
		SectionType inst = new SectionType(value);
		byValue.put(inst.value, inst);
		return inst;
	}

	public static SectionType intern(String value) {
		// Lookup uses String equality, so it is case-sensitive: "Carousel" misses CAROUSEL and
		// becomes its own instance.
		SectionType inst = byValue.get(value);
		if (inst != null) return inst;
		return create(value);
	}

	public static SectionType fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		return intern(json.asText());
	}

}
