/*
 * Resolves content kinds read from JSON to ContentType objects. It reuses the instance registered
 * for a known text and registers a fresh one for unfamiliar text, so repeated lookups of a string
 * give back one object.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.StringEnum;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class ContentType extends StringEnum {

	private static Map<String, ContentType> instances = new HashMap<>();

	public static final Parser<ContentType> PARSER = ContentType::fromJson;
	/**
	 * Reads the reader's flag first; only when it is set is a node read, otherwise fromJson
	 * receives null and the field parses to null.
	 */
	public static final FieldParser<ContentType, FieldReader> WRAPPED_PARSER = reader -> fromJson(reader.readFlag() ? reader.readNode() : null);
	public static final ContentType ARTICLE = create("article");
	public static final ContentType VIDEO = create("video");
	public static final ContentType IMAGE = create("image");

	private ContentType(String value) {
		super(value);
	}

	private static ContentType create(String value) {
		ContentType i = new ContentType(value);
		instances.put(i.value, i);
		return i;
	}

	public static ContentType fromString(String value) {
		ContentType i = instances.get(value);
		if (i != null) return i;
		// Creating here also caches the value, so calling fromString("podcast") twice returns the
		// same object both times.
		return create(value);
	}

	public static ContentType fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		return fromString(node.asText());
	}

}
