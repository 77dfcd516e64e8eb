/*
 * Each read sets the bundle's class loader to that of the wanted type before unparcelling, then
 * checks the value with Class.isInstance, so a mismatch gives null instead of a
 * ClassCastException.
 */
package com.garlelio.util.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Typed reads of Parcelables from arguments and intents. A missing bundle or key gives null, and
 * so does a value of another class.
 */
public final class BundleArgs {

	private BundleArgs() {}

	public static <T extends Parcelable> T getParcelable(Bundle bundle, String key, Class<T> type) {
		if (bundle == null) {
			return null;
		}
		// Lets the bundle unparcel classes that the type's own loader can find.
		bundle.setClassLoader(type.getClassLoader());
		Object value = bundle.getParcelable(key);
		return type.isInstance(value) ? type.cast(value) : null;
	}

	public static <T extends Parcelable> T getParcelable(Intent intent, String key, Class<T> type) {
		// An intent without extras reaches the bundle overload with null and gives null.
		return intent == null ? null : getParcelable(intent.getExtras(), key, type);
	}

	/** The list under the key, with the items of another class left out. */
	public static <T extends Parcelable> ArrayList<T> getParcelableArrayList(Intent intent, String key, Class<T> type) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null) {
			return null;
		}
		extras.setClassLoader(type.getClassLoader());
		// Null when the key is absent.
		ArrayList<Parcelable> values = extras.getParcelableArrayList(key);
		if (values == null) {
			return null;
		}
		ArrayList<T> result = new ArrayList<>(values.size());
		for (Parcelable value : values) {
			// Null entries fail isInstance and are dropped too, so the result can be shorter than
			// the stored list.
			if (type.isInstance(value)) {
				result.add(type.cast(value));
			}
		}
		return result;
	}
}
