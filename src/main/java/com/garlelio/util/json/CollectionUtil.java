package com.garlelio.util.json;

import java.util.Collection;

/**
 * Null-safe collection checks.
 */
public final class CollectionUtil {

	private CollectionUtil() {
	}

	public static boolean isEmpty(Collection<?> c) {
		// Null counts as empty, so callers need no separate null check.
		return c == null || c.isEmpty();
	}
}
