package com.garlelio.util.json;

import java.util.ArrayDeque;

/**
 * Reuses StringBuilders; release() hands one back for the next obtain().
 */
public final class StringBuilderPool {

	private static final int MAX = 4;
	private static final ArrayDeque<StringBuilder> POOL = new ArrayDeque<>();

	private StringBuilderPool() {
	}

	public static synchronized StringBuilder obtain() {
		StringBuilder sb = POOL.poll();
		return sb != null ? sb : new StringBuilder();
	}

	public static synchronized void release(StringBuilder sb) {
		if (sb == null) return;
		// Cleared before pooling, so obtain() always hands out an empty builder.
		sb.setLength(0);
		// At most 4 are kept; extra builders are left to the garbage collector.
		if (POOL.size() < MAX) POOL.push(sb);
	}
}
