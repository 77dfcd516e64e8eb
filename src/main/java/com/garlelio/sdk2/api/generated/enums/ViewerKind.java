/*
 * Resolves viewer kind strings to shared ViewerKind instances held in byValue. The three constants
 * register while the class initializes; intern returns them or registers a new instance for any
 * other string.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class ViewerKind extends EnumValue {

	private static Map<String, ViewerKind> byValue = new HashMap<>();

	public static final Parser<ViewerKind> parser = ViewerKind::fromJson;
	/**
	 * When readFlag is false the lambda still calls intern, passing null, rather than returning
	 * null as fromJson does for a JSON null.
	 */
	public static final FieldParser<ViewerKind, FieldReader> converter = (r) -> intern(r.readFlag() ? r.readString() : null);

	public static final ViewerKind ARTICLE = create("article");
	public static final ViewerKind WEB = create("web");
	public static final ViewerKind PREMIUM = create("premium");

	private ViewerKind(String value) {
		super(value);
	}

	private static ViewerKind create(String value) {
		ViewerKind inst = new ViewerKind(value);
		byValue.put(inst.value, inst);
		return inst;
	}

	public static ViewerKind intern(String value) {
		ViewerKind inst = byValue.get(value);
		if (inst != null) return inst;
		return create(value);
	}

	public static ViewerKind fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		return intern(json.asText());
	}

}
