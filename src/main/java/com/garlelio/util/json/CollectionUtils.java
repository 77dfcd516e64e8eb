package com.garlelio.util.json;

import java.util.Collection;

/**
 * Null-safe collection sizes.
 */
public final class CollectionUtils {

	private CollectionUtils() {
	}

	public static int sizeOf(Collection<?> c) {
		// A null collection has size 0, the same as an empty one.
		return c == null ? 0 : c.size();
	}
}
