package com.garlelio.util.math;

import com.garlelio.util.lang.Interpolations;

public final class MathUtil {

	/** The curve applied to the fraction before interpolating. */
	public enum Easing {
		NONE, EASE_IN, EASE_OUT, EASE_IN_OUT;

		float apply(float t) {
			switch (this) {
				case EASE_IN: return t * t;
				case EASE_OUT: return 1f - (1f - t) * (1f - t);
				// Cosine curve: t 0 gives 0, 0.5 gives 0.5, 1 gives 1, slow at both ends.
				case EASE_IN_OUT: return (float) (Math.cos((t + 1) * Math.PI) / 2f + 0.5f);
				default: return t;
			}
		}
	}

	private MathUtil() {}

	public static float lerp(float from, float to, float fraction, Easing easing) {
		// Clamp NONE, so fractions outside 0..1 extrapolate past the ends.
		return Interpolations.interpolate(from, to, easing.apply(fraction), Interpolations.Clamp.NONE);
	}
}
