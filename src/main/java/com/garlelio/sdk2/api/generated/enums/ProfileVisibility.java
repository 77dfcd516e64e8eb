/*
 * Resolves profile visibility strings to shared ProfileVisibility instances through intern, which
 * checks byValue and registers a new instance on a miss. fromJson and both parser fields lead
 * there.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class ProfileVisibility extends EnumValue {

	private static Map<String, ProfileVisibility> byValue = new HashMap<>();

	public static final Parser<ProfileVisibility> parser = ProfileVisibility::fromJson;
	public static final FieldParser<ProfileVisibility, FieldReader> converter = (r) -> intern(r.readFlag() ? r.readString() : null);

	/**
	 * The only constant; any other string, such as "private_profile", still parses into its own
	 * instance rather than failing.
	 */
	public static final ProfileVisibility PUBLIC_PROFILE = create("public_profile");

	private ProfileVisibility(String value) {
		super(value);
	}

	private static ProfileVisibility create(String value) {
		ProfileVisibility inst = new ProfileVisibility(value);
		byValue.put(inst.value, inst);
		return inst;
	}

	/**
	 * Matching uses String equality in the HashMap, so case counts: "Public_Profile" misses.
	 */
	public static ProfileVisibility intern(String value) {
		ProfileVisibility inst = byValue.get(value);
		if (inst != null) return inst;
		return create(value);
	}

	public static ProfileVisibility fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		return intern(json.asText());
	}

}
