/*
 * Keeps up to eight cleared StringBuilders for reuse, taking and returning them under one lock; an
 * empty pool makes a new builder.
 */
package com.garlelio.util.pool;

import java.util.ArrayDeque;

/**
 * Reuses StringBuilders. Builders larger than MAX_CAPACITY are dropped instead of kept.
 */
public final class StringBuilderPool {

	private static final int MAX_POOLED = 8;
	private static final int MAX_CAPACITY = 16 * 1024;
	private static final ArrayDeque<StringBuilder> pool = new ArrayDeque<>();

	private StringBuilderPool() {}

	/** An empty builder, from the pool when one is free. */
	public static StringBuilder obtain() {
		synchronized (pool) {
			StringBuilder sb = pool.poll();
			if (sb != null) {
				return sb;
			}
		}
		return new StringBuilder();
	}

	/** Hands the builder back; it must not be used after this. */
	public static void release(StringBuilder sb) {
		if (sb == null || sb.capacity() > MAX_CAPACITY) {
			return;
		}
		sb.setLength(0);
		synchronized (pool) {
			// The contains check stops a builder released twice from going to two callers; pushing
			// to the head makes the latest released builder the next one obtained.
			if (pool.size() < MAX_POOLED && !pool.contains(sb)) {
				pool.push(sb);
			}
		}
	}
}
