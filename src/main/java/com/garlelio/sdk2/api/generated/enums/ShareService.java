/*
 * Resolves share service strings to shared ShareService instances held in byValue, registering a
 * new instance the first time intern sees an unlisted string. fromJson returns null for a missing
 * or JSON-null node.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class ShareService extends EnumValue {

	/**
	 * Independent of InviteSource's map, so "twitter" here gives ShareService.TWITTER, a separate
	 * object from the InviteSource constant with the same string.
	 */
	private static Map<String, ShareService> byValue = new HashMap<>();

	public static final Parser<ShareService> parser = ShareService::fromJson;
	public static final FieldParser<ShareService, FieldReader> converter = (r) -> intern(r.readFlag() ? r.readString() : null);

	public static final ShareService FACEBOOK = create("facebook");
	public static final ShareService TWITTER = create("twitter");

	private ShareService(String value) {
		super(value);
	}

	private static ShareService create(String value) {
		ShareService inst = new ShareService(value);
		byValue.put(inst.value, inst);
		return inst;
	}

	public static ShareService intern(String value) {
		ShareService inst = byValue.get(value);
		if (inst != null) return inst;
		return create(value);
	}

	public static ShareService fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		return intern(json.asText());
	}

}
