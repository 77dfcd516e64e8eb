package com.garlelio.util.file;

import android.content.Context;
import android.text.format.Formatter;

public final class FileSize {

	private static final long MEGABYTE = 1024L * 1024L;

	private FileSize() {}

	/** A size in megabytes as bytes. */
	public static long toBytes(float megabytes) {
		// Fractions of a byte are dropped: 1.5 MB gives 1572864 bytes.
		return (long) (megabytes * MEGABYTE);
	}

	/** A byte count for display ("1.2 GB"), in the context's locale. */
	public static String format(Context context, long bytes) {
		return Formatter.formatFileSize(context, bytes);
	}
}
