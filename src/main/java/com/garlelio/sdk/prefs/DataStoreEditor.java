/*
 * Batches pref writes across scopes. Each put lazily opens one SharedPreferences.Editor for the
 * pref's scope, and apply or commit flushes every open editor and then forgets them all. Instances
 * are created only by DataStore.edit().
 */
package com.garlelio.sdk.prefs;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.garlelio.sdk.prefs.ApiPreferences.BasePref;
import com.garlelio.sdk.prefs.ApiPreferences.BooleanPref;
import com.garlelio.sdk.prefs.ApiPreferences.EnumPref;
import com.garlelio.sdk.prefs.ApiPreferences.FloatPref;
import com.garlelio.sdk.prefs.ApiPreferences.IntPref;
import com.garlelio.sdk.prefs.ApiPreferences.LongPref;
import com.garlelio.sdk.prefs.ApiPreferences.PrefScope;
import com.garlelio.sdk.prefs.ApiPreferences.StringPref;
import com.garlelio.sdk.prefs.ApiPreferences.StringSetPref;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Collects changes to several prefs and writes them together with {@link #apply()} or
 * {@link #commit()}. Nothing is stored before then.
 */
@SuppressLint("CommitPrefEdits")
public class DataStoreEditor {

	private final Map<PrefScope, SharedPreferences.Editor> editors = new EnumMap<>(PrefScope.class);

	DataStoreEditor() {
	}

	private SharedPreferences.Editor editor(PrefScope scope) {
		// One editor per scope, reused, so all puts to the same file land in a single write.
		SharedPreferences.Editor e = editors.get(scope);
		if (e == null) {
			e = DataStore.prefs(scope).edit();
			editors.put(scope, e);
		}
		return e;
	}

	public DataStoreEditor put(IntPref pref, int value) {
		editor(pref.scope).putInt(pref.fullKey(), value);
		return this;
	}

	public DataStoreEditor put(LongPref pref, long value) {
		editor(pref.scope).putLong(pref.fullKey(), value);
		return this;
	}

	public DataStoreEditor put(BooleanPref pref, boolean value) {
		editor(pref.scope).putBoolean(pref.fullKey(), value);
		return this;
	}

	public DataStoreEditor put(FloatPref pref, float value) {
		editor(pref.scope).putFloat(pref.fullKey(), value);
		return this;
	}

	public DataStoreEditor put(StringPref pref, String value) {
		editor(pref.scope).putString(pref.fullKey(), value);
		return this;
	}

	public DataStoreEditor put(StringSetPref pref, Set<String> value) {
		// The set is copied, so later changes the caller makes to it don't reach the pending
		// write.
		editor(pref.scope).putStringSet(pref.fullKey(), value != null ? new HashSet<>(value) : null);
		return this;
	}

	public <E extends Enum<E>> DataStoreEditor put(EnumPref<E> pref, E value) {
		// Stored as the constant's name. A null value puts null, which removes the key.
		editor(pref.scope).putString(pref.fullKey(), value != null ? value.name() : null);
		return this;
	}

	public DataStoreEditor remove(BasePref pref) {
		editor(pref.scope).remove(pref.fullKey());
		return this;
	}

	public DataStoreEditor remove(String key, PrefScope scope) {
		editor(scope).remove(key);
		return this;
	}

	public void apply() {
		for (SharedPreferences.Editor e : editors.values()) e.apply();
		// Clearing lets the same object collect a fresh batch; a later apply with no puts does
		// nothing.
		editors.clear();
	}

	public boolean commit() {
		boolean ok = true;
		// Every scope is committed even after one fails. The result is true only if all commits
		// succeeded, and it is also true for an empty batch.
		for (SharedPreferences.Editor e : editors.values()) ok &= e.commit();
		editors.clear();
		return ok;
	}
}
