/*
 * Converts content kind strings from JSON or a FieldReader into shared ContentKind instances,
 * keyed by string in byValue. intern returns a registered instance or creates one for an unlisted
 * string, and fromJson returns null for a missing or JSON-null node.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class ContentKind extends EnumValue {

	/**
	 * This map belongs to ContentKind alone, so "item" here yields ContentKind.ITEM, an object
	 * separate from the ViewType constant built from the same string.
	 */
	private static Map<String, ContentKind> byValue = new HashMap<>();

	public static final Parser<ContentKind> parser = ContentKind::fromJson;
	public static final FieldParser<ContentKind, FieldReader> converter = (r) -> intern(r.readFlag() ? r.readString() : null);

	public static final ContentKind ITEM = create("item");
	public static final ContentKind FEED_ITEM = create("feedItem");
	public static final ContentKind VIDEO = create("video");
	public static final ContentKind CURRENTLY_READING = create("currentlyReading");

	private ContentKind(String value) {
		super(value);
	}

	private static ContentKind create(String value) {
		ContentKind inst = new ContentKind(value);
		byValue.put(inst.value, inst);
		return inst;
	}

	public static ContentKind intern(String value) {
		ContentKind inst = byValue.get(value);
		if (inst != null) return inst;
		return create(value);
	}

	public static ContentKind fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		return intern(json.asText());
	}

}
