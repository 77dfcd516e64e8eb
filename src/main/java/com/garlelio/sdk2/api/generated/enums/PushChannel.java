/*
 * Resolves push channel strings to shared PushChannel instances kept in byValue, creating and
 * registering one whenever intern meets an unlisted string. fromJson returns null for a missing or
 * JSON-null node and otherwise interns its text.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class PushChannel extends EnumValue {

	private static Map<String, PushChannel> byValue = new HashMap<>();

	public static final Parser<PushChannel> parser = PushChannel::fromJson;
	public static final FieldParser<PushChannel, FieldReader> converter = (r) -> intern(r.readFlag() ? r.readString() : null);

	/**
	 * The string uses a hyphen, so "in_app" misses this constant and interns as a new instance.
	 */
	public static final PushChannel IN_APP = create("in-app");
	public static final PushChannel DEVICE = create("device");

	private PushChannel(String value) {
		// Private, so create is the only place instances are built and each one lands in byValue.
		super(value);
	}

	private static PushChannel create(String value) {
		PushChannel inst = new PushChannel(value);
		byValue.put(inst.value, inst);
		return inst;
	}

	public static PushChannel intern(String value) {
		PushChannel inst = byValue.get(value);
		if (inst != null) return inst;
		return create(value);
	}

	public static PushChannel fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		return intern(json.asText());
	}

}
