package com.garlelio.sdk2.api.model;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Creates a value from its json form.
 */
public interface Parser<T> {

	T parse(JsonNode json);

	/**
	 * fromJson, fromValue and create all go straight to parse, so only parse needs implementing.
	 */
	default T fromJson(JsonNode json) {
		return parse(json);
	}

	default T fromValue(JsonNode json) {
		return parse(json);
	}

	default T create(JsonNode json) {
		return parse(json);
	}
}
