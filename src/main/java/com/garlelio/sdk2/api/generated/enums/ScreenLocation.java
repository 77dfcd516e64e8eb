/*
 * Resolves screen location strings to shared ScreenLocation instances kept in byValue. The three
 * constants register during class initialization; intern later returns them or creates and
 * registers an instance for any other string, and fromJson and the converter both go through it.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class ScreenLocation extends EnumValue {

	private static Map<String, ScreenLocation> byValue = new HashMap<>();

	public static final Parser<ScreenLocation> parser = ScreenLocation::fromJson;
	public static final FieldParser<ScreenLocation, FieldReader> converter = (r) -> intern(r.readFlag() ? r.readString() : null);

	public static final ScreenLocation HOME_TAB = create("home_tab");
	public static final ScreenLocation SEARCH_TAB = create("search_tab");
	public static final ScreenLocation FILTER_DETAIL = create("filter_detail");

	private ScreenLocation(String value) {
		super(value);
	}

	private static ScreenLocation create(String value) {
		ScreenLocation inst = new ScreenLocation(value);
		byValue.put(inst.value, inst);
		return inst;
	}

	public static ScreenLocation intern(String value) {
		ScreenLocation inst = byValue.get(value);
		if (inst != null) return inst;
		return create(value);
	}

	public static ScreenLocation fromJson(JsonNode json) {
		// Checks both a null reference and a JSON null node, so neither reaches intern; other
		// nodes pass their asText value.
		if (json == null || json.isNull()) return null;
		return intern(json.asText());
	}

}
