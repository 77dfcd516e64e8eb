package com.garlelio.util.json;

import java.io.Closeable;
import java.io.IOException;

/**
 * Open files of a cache and their release.
 */
public final class IoUtils {

	/** An open cache file; check() throws when it cannot be read whole. */
	public interface Entry extends Closeable {
		void check() throws IOException;
	}

	private IoUtils() {
	}

	/** Closes the entry, ignoring null and errors. */
	public static void release(Entry entry) {
		if (entry == null) return;
		try {
			entry.close();
		} catch (IOException ignored) {
		}
	}
}
