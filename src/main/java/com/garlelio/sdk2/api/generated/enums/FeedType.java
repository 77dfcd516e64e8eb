/*
 * Maps feed kinds from JSON to FeedType objects. Six known kinds are registered when the class
 * loads, and any other text is registered the first time it is seen. The set of instances
 * therefore grows with the input the program parses.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.StringEnum;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class FeedType extends StringEnum {

	/**
	 * Keyed by each instance's value; entries are only added, never removed.
	 */
	private static Map<String, FeedType> instances = new HashMap<>();

	public static final Parser<FeedType> PARSER = FeedType::fromJson;
	public static final FieldParser<FeedType, FieldReader> WRAPPED_PARSER = reader -> fromJson(reader.readFlag() ? reader.readNode() : null);
	public static final FeedType PERSONALIZED = create("personalized");
	public static final FeedType SOCIAL = create("social");
	public static final FeedType GLOBAL = create("global");
	public static final FeedType EVERGREEN = create("evergreen");
	public static final FeedType TOPIC = create("topic");
	public static final FeedType RECS = create("recs");

	private FeedType(String value) {
		super(value);
	}

	private static FeedType create(String value) {
		FeedType i = new FeedType(value);
		instances.put(i.value, i);
		return i;
	}

	public static FeedType fromString(String value) {
		FeedType i = instances.get(value);
		if (i != null) return i;
		// For example, fromString("local") finds no entry, so it creates and stores a FeedType for
		// "local", and a second call returns that stored object.
		return create(value);
	}

	public static FeedType fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		return fromString(node.asText());
	}

}
