package com.garlelio.util.json;

/**
 * Number helpers for layout.
 */
public final class CompareUtils {

	private CompareUtils() {
	}

	/** The number of decimal digits of the number, without its sign (0 has one). */
	public static int digitCount(int n) {
		// Widened to long first, since Math.abs(Integer.MIN_VALUE) stays negative as an int.
		long v = Math.abs((long) n);
		int digits = 1;
		while (v >= 10) {
			v /= 10;
			digits++;
		}
		return digits;
	}
}
