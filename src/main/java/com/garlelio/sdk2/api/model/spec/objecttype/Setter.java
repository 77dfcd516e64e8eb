package com.garlelio.sdk2.api.model.spec.objecttype;

/**
 * Assigns a value read for one field to the builder it wraps.
 */
public interface Setter {

	/**
	 * The value comes in untyped, and matching it to the field is up to the implementation.
	 */
	void set(Object value);
}
