/*
 * Resolves tier strings to shared Tier instances kept in byValue, creating and registering one
 * when intern meets an unlisted string. fromJson and the converter both pass through intern.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class Tier extends EnumValue {

	/**
	 * Own map, separate from Stage's, so Tier.ONE and Stage.ONE are different objects though both
	 * hold "1".
	 */
	private static Map<String, Tier> byValue = new HashMap<>();

	public static final Parser<Tier> parser = Tier::fromJson;
	public static final FieldParser<Tier, FieldReader> converter = (r) -> intern(r.readFlag() ? r.readString() : null);

	public static final Tier ONE = create("1");
	public static final Tier TWO = create("2");
	public static final Tier THREE = create("3");

	private Tier(String value) {
		super(value);
	}

	private static Tier create(String value) {
		Tier inst = new Tier(value);
		byValue.put(inst.value, inst);
		return inst;
	}

	public static Tier intern(String value) {
		Tier inst = byValue.get(value);
		if (inst != null) return inst;
		return create(value);
	}

	public static Tier fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		// asText turns a number node into text, so 3 and "3" both return THREE.
		return intern(json.asText());
	}

}
