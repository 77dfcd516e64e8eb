package com.garlelio.util.lang;

public final class Interpolations {

	/** Which ends of the 0..1 fraction are held, so the result does not pass from or to. */
	public enum Clamp {
		NONE, START, END, BOTH
	}

	private Interpolations() {}

	/**
	 * Linear interpolation from {@code from} (fraction 0) to {@code to} (fraction 1).
	 */
	public static float interpolate(float from, float to, float fraction, Clamp clamp) {
		if (clamp == Clamp.START || clamp == Clamp.BOTH) {
			fraction = Math.max(0f, fraction);
		}
		if (clamp == Clamp.END || clamp == Clamp.BOTH) {
			fraction = Math.min(1f, fraction);
		}
		// From 10 to 20 at fraction 0.25 gives 12.5; with NONE, fraction 1.5 gives 25.
		return from + (to - from) * fraction;
	}
}
