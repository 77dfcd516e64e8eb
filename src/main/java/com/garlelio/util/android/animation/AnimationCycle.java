package com.garlelio.util.android.animation;

import android.os.SystemClock;

/**
 * Where a repeating animation stands: which iteration it is in and how far through it.
 */
public final class AnimationCycle {

	public static class Position {
		public int iteration;
		public float fraction;
	}

	private AnimationCycle() {}

	/**
	 * Fills in the position of a cycle of {@code duration} ms that started at {@code startTime}
	 * ({@link SystemClock#uptimeMillis()} time). Before the start it is iteration 0 at 0.
	 */
	public static void calculate(Position position, long startTime, long duration) {
		long elapsed = SystemClock.uptimeMillis() - startTime;
		// A non-positive duration also gives 0, and keeps the division below away from zero.
		if (elapsed <= 0 || duration <= 0) {
			position.iteration = 0;
			position.fraction = 0f;
			return;
		}
		// Example: 2500 ms elapsed of a 1000 ms cycle gives iteration 2, fraction 0.5.
		position.iteration = (int) (elapsed / duration);
		position.fraction = (elapsed % duration) / (float) duration;
	}
}
