/*
 * Resolves list filter strings to shared ListFilter instances through byValue, which intern reads
 * and, on a miss, extends via create. The constants are registered during class initialization,
 * ahead of any call from fromJson or the converter.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class ListFilter extends EnumValue {

	/**
	 * Initialized before the constants below, as static fields run in order and create needs the
	 * map.
	 */
	private static Map<String, ListFilter> byValue = new HashMap<>();

	public static final Parser<ListFilter> parser = ListFilter::fromJson;
	/**
	 * A missing field gives null, as fromJson also returns null for a missing or
	 * JSON-null node.
	 */
	public static final FieldParser<ListFilter, FieldReader> converter = (r) -> r.readFlag() ? intern(r.readString()) : null;

	public static final ListFilter QUEUE = create("queue");
	public static final ListFilter UNREAD = create("unread");
	public static final ListFilter ARCHIVE = create("archive");
	/**
	 * The wire string has no separator, so "anyactive" gives this constant while "any_active"
	 * misses and becomes a new, separate instance.
	 */
	public static final ListFilter ANY_ACTIVE = create("anyactive");
	public static final ListFilter ALL = create("all");

	private ListFilter(String value) {
		super(value);
	}

	private static ListFilter create(String value) {
		ListFilter inst = new ListFilter(value);
		byValue.put(inst.value, inst);
		return inst;
	}

	public static ListFilter intern(String value) {
		ListFilter inst = byValue.get(value);
		if (inst != null) return inst;
		return create(value);
	}

	public static ListFilter fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		return intern(json.asText());
	}

}
