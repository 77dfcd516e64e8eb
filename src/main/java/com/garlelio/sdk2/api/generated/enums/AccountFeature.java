/*
 * Maps strings from JSON or a FieldReader to shared AccountFeature instances, one per distinct
 * string. Constants, fromJson and both parser fields all end in intern, which returns the instance
 * stored in byValue or creates and registers one. An unlisted string therefore still parses, and a
 * second lookup of it returns the first instance.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class AccountFeature extends EnumValue {

	/**
	 * Declared before the constants because static fields initialize in textual order; create
	 * would otherwise find the map still null.
	 */
	private static Map<String, AccountFeature> byValue = new HashMap<>();

	public static final Parser<AccountFeature> parser = AccountFeature::fromJson;
	public static final FieldParser<AccountFeature, FieldReader> converter = (r) -> intern(r.hasValue() ? r.readString() : null);

	public static final AccountFeature LIBRARY = create("library");
	public static final AccountFeature SUGGESTED_TAGS = create("suggested_tags");
	public static final AccountFeature PREMIUM_SEARCH = create("premium_search");
	public static final AccountFeature AD_FREE = create("ad_free");
	public static final AccountFeature ANNOTATIONS = create("annotations");

	private AccountFeature(String value) {
		super(value);
	}

	private static AccountFeature create(String value) {
		AccountFeature inst = new AccountFeature(value);
		byValue.put(inst.value, inst);
		return inst;
	}

	public static AccountFeature intern(String value) {
		AccountFeature inst = byValue.get(value);
		if (inst != null) return inst;
		return create(value);
	}

	public static AccountFeature fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		return intern(json.asText());
	}

}
