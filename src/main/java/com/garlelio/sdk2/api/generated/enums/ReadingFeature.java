/*
 * Resolves reading feature strings to shared ReadingFeature instances. intern looks the string up
 * in byValue and, when it is absent, creates and registers an instance, so later lookups of that
 * string return it. fromJson and the converter feed strings into intern.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class ReadingFeature extends EnumValue {

	private static Map<String, ReadingFeature> byValue = new HashMap<>();

	public static final Parser<ReadingFeature> parser = ReadingFeature::fromJson;
	public static final FieldParser<ReadingFeature, FieldReader> converter = (r) -> intern(r.readFlag() ? r.readString() : null);

	public static final ReadingFeature ARCHIVE_REMOVES = create("archiveRemoves");
	public static final ReadingFeature PREFETCH_ARTICLE = create("prefetchArticle");
	/**
	 * Shares its string with ContentKind.CURRENTLY_READING, but each class keeps its own map, so
	 * the two are different objects.
	 */
	public static final ReadingFeature CURRENTLY_READING = create("currentlyReading");

	private ReadingFeature(String value) {
		super(value);
	}

	private static ReadingFeature create(String value) {
		ReadingFeature inst = new ReadingFeature(value);
		byValue.put(inst.value, inst);
		return inst;
	}

	public static ReadingFeature intern(String value) {
		ReadingFeature inst = byValue.get(value);
		if (inst != null) return inst;
		return create(value);
	}

	public static ReadingFeature fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		return intern(json.asText());
	}

}
