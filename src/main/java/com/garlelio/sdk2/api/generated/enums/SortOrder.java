/*
 * Maps sort order names from JSON to SortOrder objects through a static registry. Six names are
 * registered as the class loads, and fromString registers any other name the first time it is
 * asked for.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.StringEnum;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class SortOrder extends StringEnum {

	/**
	 * Referenced by create, so it has to be initialized before the constant declarations that call
	 * it.
	 */
	private static Map<String, SortOrder> instances = new HashMap<>();

	public static final Parser<SortOrder> PARSER = SortOrder::fromJson;
	public static final FieldParser<SortOrder, FieldReader> WRAPPED_PARSER = reader -> fromJson(reader.readFlag() ? reader.readNode() : null);
	public static final SortOrder NEWEST = create("newest");
	public static final SortOrder OLDEST = create("oldest");
	public static final SortOrder TITLE = create("title");
	public static final SortOrder SITE = create("site");
	public static final SortOrder RELEVANCE = create("relevance");
	public static final SortOrder UPDATED = create("updated");

	private SortOrder(String value) {
		super(value);
	}

	private static SortOrder create(String value) {
		SortOrder i = new SortOrder(value);
		instances.put(i.value, i);
		return i;
	}

	public static SortOrder fromString(String value) {
		SortOrder i = instances.get(value);
		if (i != null) return i;
		return create(value);
	}

	public static SortOrder fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		// For a text node holding "title" this returns the TITLE constant itself, not a new
		// object.
		return fromString(node.asText());
	}

}
