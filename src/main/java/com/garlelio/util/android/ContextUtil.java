package com.garlelio.util.android;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public final class ContextUtil {

	private ContextUtil() {}

	/** The activity the context is or wraps, or null when there is none. */
	public static Activity getActivity(Context context) {
		while (context != null) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			// A context that wraps nothing cannot lead to an activity.
			if (!(context instanceof ContextWrapper)) {
				return null;
			}
			Context base = ((ContextWrapper) context).getBaseContext();
			// Stops a wrapper whose base is itself from looping forever.
			if (base == context) {
				return null;
			}
			context = base;
		}
		return null;
	}
}
