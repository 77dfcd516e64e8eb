package com.garlelio.util.android.sql;

import java.util.List;

public final class Args {

	private Args() {}

	/** The values as the array SQLite's query methods take; null gives an empty array. */
	public static String[] toArray(List<String> args) {
		// An empty array, not null, so callers need no null check.
		return args == null ? new String[0] : args.toArray(new String[0]);
	}
}
