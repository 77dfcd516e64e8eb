package com.garlelio.util.json;

/**
 * Presence checks.
 */
public final class Check {

	private Check() {
	}

	/**
	 * Only null is absent; an empty string or collection counts as present.
	 */
	public static boolean isPresent(Object value) {
		return value != null;
	}
}
