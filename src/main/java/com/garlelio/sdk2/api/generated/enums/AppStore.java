/*
 * Turns store names read from JSON into shared AppStore objects. fromJson takes the node's text
 * and fromString looks it up in the static registry. A name not seen before is registered as a new
 * instance, so later lookups return that same object.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.StringEnum;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class AppStore extends StringEnum {

	/**
	 * Declared before the constants so the map exists when their create calls run during class
	 * initialization.
	 */
	private static Map<String, AppStore> instances = new HashMap<>();

	public static final Parser<AppStore> PARSER = AppStore::fromJson;
	public static final FieldParser<AppStore, FieldReader> WRAPPED_PARSER = reader -> fromJson(reader.readFlag() ? reader.readNode() : null);
	public static final AppStore WEB = create("web");
	public static final AppStore GOOGLE_PLAY = create("googleplay");
	public static final AppStore ITUNES = create("itunes");

	private AppStore(String value) {
		super(value);
	}

	private static AppStore create(String value) {
		AppStore i = new AppStore(value);
		instances.put(i.value, i);
		return i;
	}

	public static AppStore fromString(String value) {
		AppStore i = instances.get(value);
		if (i != null) return i;
		return create(value);
	}

	public static AppStore fromJson(JsonNode node) {
		// A missing node and a JSON null both yield null rather than an instance.
		if (node == null || node.isNull()) return null;
		return fromString(node.asText());
	}

}
