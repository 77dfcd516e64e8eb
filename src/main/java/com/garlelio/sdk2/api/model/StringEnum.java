package com.garlelio.sdk2.api.model;

/**
 * An open enumeration of strings, the form the generated enums take in json.
 */
public abstract class StringEnum extends EnumValue {

	/**
	 * The string goes to EnumValue as given. Open means values outside the generated constants are
	 * allowed.
	 */
	protected StringEnum(String value) {
		super(value);
	}
}
