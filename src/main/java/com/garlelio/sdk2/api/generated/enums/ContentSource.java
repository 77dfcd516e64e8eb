/*
 * Resolves content source strings to shared ContentSource instances. byValue holds every instance
 * made, the three constants while the class initializes and any other string when intern first
 * meets it; fromJson and the converter both pass through intern.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class ContentSource extends EnumValue {

	private static Map<String, ContentSource> byValue = new HashMap<>();

	public static final Parser<ContentSource> parser = ContentSource::fromJson;
	public static final FieldParser<ContentSource, FieldReader> converter = (r) -> intern(r.readFlag() ? r.readString() : null);

	public static final ContentSource LOCAL = create("local");
	public static final ContentSource REMOTE = create("remote");
	public static final ContentSource INLINE = create("inline");

	private ContentSource(String value) {
		super(value);
	}

	private static ContentSource create(String value) {
		ContentSource inst = new ContentSource(value);
		// Only create writes the map, and intern calls it only after a miss, so an existing entry
		// is never replaced by a second instance for the same string.
		byValue.put(inst.value, inst);
		return inst;
	}

	public static ContentSource intern(String value) {
		ContentSource inst = byValue.get(value);
		if (inst != null) return inst;
		return create(value);
	}

	public static ContentSource fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		return intern(json.asText());
	}

}
