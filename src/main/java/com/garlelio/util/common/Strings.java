package com.garlelio.util.common;

public final class Strings {

	private Strings() {}

	/**
	 * True when value equals one of the candidates. A null value matches nothing.
	 */
	public static boolean equalsAny(String value, String... candidates) {
		if (value == null) {
			return false;
		}
		// No candidates means no match; a null candidate never equals the non-null value.
		for (String candidate : candidates) {
			if (value.equals(candidate)) {
				return true;
			}
		}
		return false;
	}
}
