/*
 * Turns usage event names from JSON into UsageEvent objects through a static registry, with
 * fifteen names registered as the class loads. fromJson returns null for missing and null nodes,
 * and fromString returns the registered object for a known name. create builds and records an
 * object for a new name, so later lookups of it return that object.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.StringEnum;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class UsageEvent extends StringEnum {

	/**
	 * Must be initialized before the fifteen create calls below, which all store into it.
	 */
	private static Map<String, UsageEvent> instances = new HashMap<>();

	public static final Parser<UsageEvent> PARSER = UsageEvent::fromJson;
	/**
	 * The flag is consumed first; only a true flag leads to a node read, and a false one makes the
	 * field null.
	 */
	public static final FieldParser<UsageEvent, FieldReader> WRAPPED_PARSER = reader -> fromJson(reader.readFlag() ? reader.readNode() : null);
	public static final UsageEvent CLOSED_READER = create("closed_reader");
	public static final UsageEvent READ = create("read");
	public static final UsageEvent DELETED = create("deleted");
	public static final UsageEvent OPENED_LINK = create("opened_link");
	public static final UsageEvent CLOSED_LINK = create("closed_link");
	public static final UsageEvent OPENED_PROFILE = create("opened_profile");
	public static final UsageEvent STOP_LISTEN = create("stop_listen");
	public static final UsageEvent START_LISTEN = create("start_listen");
	public static final UsageEvent PLAYED_NEXT_LISTEN = create("played_next_listen");
	public static final UsageEvent SKIP_NEXT_LISTEN = create("skip_next_listen");
	public static final UsageEvent SKIP_BACK_LISTEN = create("skip_back_listen");
	public static final UsageEvent CLOSED_APP = create("closed_app");
	public static final UsageEvent FINISHED_LISTEN = create("finished_listen");
	public static final UsageEvent PAUSE_LISTEN = create("pause_listen");
	public static final UsageEvent ERROR = create("error");

	private UsageEvent(String value) {
		super(value);
	}

	private static UsageEvent create(String value) {
		UsageEvent i = new UsageEvent(value);
		instances.put(i.value, i);
		return i;
	}

	public static UsageEvent fromString(String value) {
		UsageEvent i = instances.get(value);
		if (i != null) return i;
		// Names are matched exactly, so "Read" misses the READ entry and is created as a separate
		// instance.
		return create(value);
	}

	public static UsageEvent fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		return fromString(node.asText());
	}

}
