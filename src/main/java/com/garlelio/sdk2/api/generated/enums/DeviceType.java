/*
 * Converts device kinds from JSON into DeviceType objects held in a static string-keyed registry.
 * fromJson handles null and fromString does the lookup. create builds and records each instance,
 * including ones for strings outside the three constants.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.StringEnum;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class DeviceType extends StringEnum {

	private static Map<String, DeviceType> instances = new HashMap<>();

	public static final Parser<DeviceType> PARSER = DeviceType::fromJson;
	public static final FieldParser<DeviceType, FieldReader> WRAPPED_PARSER = reader -> fromJson(reader.readFlag() ? reader.readNode() : null);
	public static final DeviceType PHONE = create("phone");
	public static final DeviceType TABLET = create("tablet");
	public static final DeviceType SMALL_TABLET = create("smalltablet");

	private DeviceType(String value) {
		super(value);
	}

	/**
	 * This is the only path that constructs instances, so every object it returns is also
	 * reachable through the map by its value.
	 */
	private static DeviceType create(String value) {
		DeviceType i = new DeviceType(value);
		instances.put(i.value, i);
		return i;
	}

	public static DeviceType fromString(String value) {
		DeviceType i = instances.get(value);
		if (i != null) return i;
		return create(value);
	}

	public static DeviceType fromJson(JsonNode node) {
		// Both a missing node and an explicit JSON null give null.
		if (node == null || node.isNull()) return null;
		return fromString(node.asText());
	}

}
