package com.garlelio.util.json;

/**
 * An inclusive range of positions (start to end, -1 for none), and number helpers.
 */
public class MathUtils {

	/**
	 * -1 marks no range; both fields start there.
	 */
	public int start = -1;
	public int end = -1;

	public static boolean isBetween(float min, float max, float value) {
		return value >= min && value <= max;
	}
}
