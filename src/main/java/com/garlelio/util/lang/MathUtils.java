package com.garlelio.util.lang;

public final class MathUtils {

	private MathUtils() {}

	/**
	 * Keeps value within min..max. The bounds come first, as the callers write them.
	 */
	public static float clamp(float min, float max, float value) {
		// With min greater than max the result is min: clamp(5, 1, 3) gives 5.
		return Math.max(min, Math.min(max, value));
	}

	public static int clamp(int min, int max, int value) {
		return Math.max(min, Math.min(max, value));
	}
}
