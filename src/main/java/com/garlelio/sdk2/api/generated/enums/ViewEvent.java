/*
 * Resolves view event names from JSON to ViewEvent objects, with ten names registered when the
 * class loads. Any other name is registered by fromString on its first lookup, and later lookups
 * of that name return the same object.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.StringEnum;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class ViewEvent extends StringEnum {

	/**
	 * This registry is separate from UsageEvent's, so a name both types define, such as
	 * "start_listen", gives a different object in each.
	 */
	private static Map<String, ViewEvent> instances = new HashMap<>();

	public static final Parser<ViewEvent> PARSER = ViewEvent::fromJson;
	public static final FieldParser<ViewEvent, FieldReader> WRAPPED_PARSER = reader -> fromJson(reader.readFlag() ? reader.readNode() : null);
	public static final ViewEvent OPENED_ARTICLE = create("opened_article");
	public static final ViewEvent OPENED_WEB = create("opened_web");
	public static final ViewEvent OPENED_VIDEO = create("opened_video");
	public static final ViewEvent OPENED_APP = create("opened_app");
	public static final ViewEvent CLOSED_LINK = create("closed_link");
	public static final ViewEvent CLOSED_PROFILE = create("closed_profile");
	public static final ViewEvent START_LISTEN = create("start_listen");
	public static final ViewEvent PLAYED_NEXT_LISTEN = create("played_next_listen");
	public static final ViewEvent SKIP_NEXT_LISTEN = create("skip_next_listen");
	public static final ViewEvent SKIP_BACK_LISTEN = create("skip_back_listen");

	private ViewEvent(String value) {
		super(value);
	}

	private static ViewEvent create(String value) {
		ViewEvent i = new ViewEvent(value);
		instances.put(i.value, i);
		return i;
	}

	public static ViewEvent fromString(String value) {
		ViewEvent i = instances.get(value);
		if (i != null) return i;
		// For example, "opened_profile" is defined in UsageEvent but not here, so it is created
		// and stored as a new ViewEvent.
		return create(value);
	}

	public static ViewEvent fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		// Null and JSON-null nodes return null before any lookup happens.
		return fromString(node.asText());
	}

}
