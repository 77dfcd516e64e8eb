package com.garlelio.sdk2.api.value;

/**
 * The text value type under the name the request values use; see the codec class.
 */
public class Privacy extends com.garlelio.sdk2.api.codec.Privacy {

	public Privacy(String value) {
		super(value);
	}

	public static Privacy fromMillis(long millis) {
		// The codec result is cast; anything but this subclass throws ClassCastException.
		return (Privacy) com.garlelio.sdk2.api.codec.Privacy.fromMillis(millis);
	}
}
