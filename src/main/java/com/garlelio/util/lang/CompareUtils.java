package com.garlelio.util.lang;

public final class CompareUtils {

	private CompareUtils() {}

	public static int compare(int lhs, int rhs) {
		// Integer.compare avoids the overflow that lhs - rhs has for far-apart values.
		return Integer.compare(lhs, rhs);
	}

	public static int compare(long lhs, long rhs) {
		return Long.compare(lhs, rhs);
	}
}
