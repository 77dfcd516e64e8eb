/*
 * Converts service names from JSON into SocialService objects. A known name gives back its
 * constant; any other name produces a new instance that is registered, returned, and shared by
 * later calls for that name.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.StringEnum;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class SocialService extends StringEnum {

	private static Map<String, SocialService> instances = new HashMap<>();

	public static final Parser<SocialService> PARSER = SocialService::fromJson;
	/**
	 * The flag check comes first, so an absent field costs no node read and produces null.
	 */
	public static final FieldParser<SocialService, FieldReader> WRAPPED_PARSER = reader -> fromJson(reader.readFlag() ? reader.readNode() : null);
	public static final SocialService POCKET = create("pocket");
	public static final SocialService FACEBOOK = create("facebook");
	public static final SocialService TWITTER = create("twitter");
	public static final SocialService CONTACTS = create("contacts");

	private SocialService(String value) {
		super(value);
	}

	private static SocialService create(String value) {
		SocialService i = new SocialService(value);
		instances.put(i.value, i);
		return i;
	}

	/**
	 * Text that matches no constant, such as "email", is not rejected; it is turned into a new
	 * instance here.
	 */
	public static SocialService fromString(String value) {
		SocialService i = instances.get(value);
		if (i != null) return i;
		return create(value);
	}

	public static SocialService fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		return fromString(node.asText());
	}

}
