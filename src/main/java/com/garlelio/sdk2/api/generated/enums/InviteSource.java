/*
 * Resolves invite source strings to shared InviteSource instances. intern returns the instance
 * stored in byValue or creates and registers one, so unlisted strings parse too; fromJson and the
 * converter feed the strings they read into it.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class InviteSource extends EnumValue {

	/**
	 * Separate from ShareService's map, so "facebook" resolves to InviteSource.FACEBOOK here and
	 * to a different object there.
	 */
	private static Map<String, InviteSource> byValue = new HashMap<>();

	public static final Parser<InviteSource> parser = InviteSource::fromJson;
	/**
	 * A missing value is returned as null, as fromJson does.
	 */
	public static final FieldParser<InviteSource, FieldReader> converter = (r) -> r.readFlag() ? intern(r.readString()) : null;

	public static final InviteSource POCKET = create("pocket");
	public static final InviteSource FACEBOOK = create("facebook");
	public static final InviteSource TWITTER = create("twitter");
	public static final InviteSource CONTACTS = create("contacts");

	private InviteSource(String value) {
		super(value);
	}

	private static InviteSource create(String value) {
		InviteSource inst = new InviteSource(value);
		byValue.put(inst.value, inst);
		return inst;
	}

	public static InviteSource intern(String value) {
		InviteSource inst = byValue.get(value);
		if (inst != null) return inst;
		return create(value);
	}

	public static InviteSource fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		// Any node that is neither a null reference nor JSON null goes through asText, so a number
		// node such as 5 becomes the string "5".
		return intern(json.asText());
	}

}
