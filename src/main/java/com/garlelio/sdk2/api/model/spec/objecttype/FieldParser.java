package com.garlelio.sdk2.api.model.spec.objecttype;

/**
 * Reads one value from a field reader.
 */
public interface FieldParser<T, R> {

	/**
	 * T is the type of the field's value, and R is the reader it is read from.
	 */
	T parse(R reader);
}
