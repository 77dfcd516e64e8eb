package com.garlelio.util.java;

import java.util.concurrent.TimeUnit;

public final class Clock {

	private Clock() {}

	public static long toSeconds(long millis) {
		// Truncates toward zero: 1999 ms gives 1 second, -1999 ms gives -1.
		return TimeUnit.MILLISECONDS.toSeconds(millis);
	}
}
