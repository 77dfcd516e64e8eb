/*
 * Resolves view type strings to shared ViewType instances. intern returns the instance in byValue
 * or creates and registers one, and fromJson and the converter both end there.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class ViewType extends EnumValue {

	private static Map<String, ViewType> byValue = new HashMap<>();

	public static final Parser<ViewType> parser = ViewType::fromJson;
	public static final FieldParser<ViewType, FieldReader> converter = (r) -> intern(r.readFlag() ? r.readString() : null);

	/**
	 * "feedItem" and "item" also name ContentKind constants; the separate maps keep each class's
	 * instances distinct.
	 */
	public static final ViewType FEED_ITEM = create("feedItem");
	public static final ViewType ITEM = create("item");
	public static final ViewType PROFILE = create("profile");
	public static final ViewType SEARCH = create("search");

	/**
	 * Private, so only create builds instances, and each is registered in byValue.
	 */
	private ViewType(String value) {
		super(value);
	}

	private static ViewType create(String value) {
		ViewType inst = new ViewType(value);
		byValue.put(inst.value, inst);
		return inst;
	}

	public static ViewType intern(String value) {
		ViewType inst = byValue.get(value);
		if (inst != null) return inst;
		return create(value);
	}

	public static ViewType fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		return intern(json.asText());
	}

}
