package com.garlelio.sdk2.api.model.param.write;

import com.garlelio.sdk2.api.model.ModelRef;

/**
 * Writes request parameter values, as text, into a target.
 */
public class Writer {

	private final Target params;

	public Writer(Target params) {
		this.params = params;
	}

	public void put(String value) {
		// Values keep call order; a null is added as it is.
		params.add(value);
	}

	/**
	 * The text form of a parameter value: booleans as "1"/"0", ids of references, numbers and
	 * text as they are; null stays null.
	 */
	public static String put(Object value, boolean onlySetIfChanged) {
		if (value == null) return null;
		// "1" and "0" read back through ReaderBase.asBoolean as true and false.
		if (value instanceof Boolean) return ((Boolean) value) ? "1" : "0";
		if (value instanceof ModelRef) return ((ModelRef) value).id();
		// Anything else uses toString, so a TimeField writes its seconds.
		return String.valueOf(value);
	}
}
