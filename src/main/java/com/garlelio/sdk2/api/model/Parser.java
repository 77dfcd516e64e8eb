/*
 * Turns a parsed json tree into a value of type T.
 */
package com.garlelio.sdk2.api.model;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Creates a value from its json form.
 */
public interface Parser<T> {

	T parse(JsonNode json);
}
