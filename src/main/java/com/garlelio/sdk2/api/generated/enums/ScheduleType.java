/*
 * Resolves schedule type strings to shared ScheduleType instances through intern, which reuses the
 * byValue entry or registers a new one. fromJson handles JSON nodes, the converter handles
 * FieldReader input.
 */
package com.garlelio.sdk2.api.generated.enums;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.objecttype.FieldParser;

import java.util.HashMap;
import java.util.Map;

public class ScheduleType extends EnumValue {

	/**
	 * Must be initialized before the two constants, since each constant calls create, which writes
	 * to this map.
	 */
	private static Map<String, ScheduleType> byValue = new HashMap<>();

	public static final Parser<ScheduleType> parser = ScheduleType::fromJson;
	public static final FieldParser<ScheduleType, FieldReader> converter = (r) -> intern(r.readFlag() ? r.readString() : null);

	public static final ScheduleType SPECIFIED = create("specified");
	public static final ScheduleType DAILY = create("daily");

	private ScheduleType(String value) {
		super(value);
	}

	private static ScheduleType create(String value) {
		ScheduleType inst = new ScheduleType(value);
		byValue.put(inst.value, inst);
		return inst;
	}

	public static ScheduleType intern(String value) {
		ScheduleType inst = byValue.get(value);
		if (inst != null) return inst;
		// Reached only on a miss; for example "weekly" here creates and stores a third instance.
		return create(value);
	}

	public static ScheduleType fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		return intern(json.asText());
	}

}
