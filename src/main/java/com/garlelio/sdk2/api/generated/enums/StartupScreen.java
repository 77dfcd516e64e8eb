/*
 * Turns startup screen names from JSON into StartupScreen objects, with only "splash" predefined.
 * Any other name is registered as a new instance on first lookup and reused after that.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.StringEnum;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class StartupScreen extends StringEnum {

	private static Map<String, StartupScreen> instances = new HashMap<>();

	public static final Parser<StartupScreen> PARSER = StartupScreen::fromJson;
	/**
	 * Reads the presence flag, then reads the node only if the flag is true; otherwise the result
	 * is null.
	 */
	public static final FieldParser<StartupScreen, FieldReader> WRAPPED_PARSER = reader -> fromJson(reader.readFlag() ? reader.readNode() : null);
	public static final StartupScreen SPLASH = create("splash");

	private StartupScreen(String value) {
		super(value);
	}

	private static StartupScreen create(String value) {
		StartupScreen i = new StartupScreen(value);
		instances.put(i.value, i);
		return i;
	}

	public static StartupScreen fromString(String value) {
		StartupScreen i = instances.get(value);
		if (i != null) return i;
		// Every name other than "splash" reaches this line on its first lookup.
		return create(value);
	}

	public static StartupScreen fromJson(JsonNode node) {
		if (node == null || node.isNull()) return null;
		return fromString(node.asText());
	}

}
