/*
 * A static facade over SharedPreferences for the typed prefs of ApiPreferences. Each pref carries
 * its own scope, key and default, and the default is returned when nothing is stored. Files are
 * opened lazily, one per PrefScope, and then cached. Every setter goes through a one-shot
 * DataStoreEditor and applies asynchronously. JSON prefs are parsed from their stored string, and
 * changes can be watched through listeners or an Observable.
 */
package com.garlelio.sdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.app.App;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.prefs.ApiPreferences.BasePref;
import com.garlelio.sdk.prefs.ApiPreferences.BooleanPref;
import com.garlelio.sdk.prefs.ApiPreferences.EnumPref;
import com.garlelio.sdk.prefs.ApiPreferences.FloatPref;
import com.garlelio.sdk.prefs.ApiPreferences.IntPref;
import com.garlelio.sdk.prefs.ApiPreferences.LongPref;
import com.garlelio.sdk.prefs.ApiPreferences.PrefScope;
import com.garlelio.sdk.prefs.ApiPreferences.StringPref;
import com.garlelio.sdk.prefs.ApiPreferences.StringSetPref;

import java.io.IOException;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;

/**
 * Reads and writes the prefs declared in {@link ApiPreferences}. Each {@link PrefScope} is one
 * SharedPreferences file.
 */
public class DataStore {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final Map<PrefScope, SharedPreferences> files = new EnumMap<>(PrefScope.class);

	static synchronized SharedPreferences prefs(PrefScope scope) {
		// Synchronized so that two threads asking for a new scope at the same time cache a single
		// instance. The file is named from the lowercased scope name, so USER becomes prefs_user.
		SharedPreferences p = files.get(scope);
		if (p == null) {
			p = App.getApp().getContext().getSharedPreferences("prefs_" + scope.name().toLowerCase(), Context.MODE_PRIVATE);
			files.put(scope, p);
		}
		return p;
	}

	private static SharedPreferences prefs(BasePref pref) {
		return prefs(pref.scope);
	}

	public static int get(IntPref pref) {
		return prefs(pref).getInt(pref.fullKey(), pref.value);
	}

	public static long get(LongPref pref) {
		return prefs(pref).getLong(pref.fullKey(), pref.value);
	}

	public static boolean get(BooleanPref pref) {
		return prefs(pref).getBoolean(pref.fullKey(), pref.value);
	}

	public static float get(FloatPref pref) {
		return prefs(pref).getFloat(pref.fullKey(), pref.value);
	}

	public static String get(StringPref pref) {
		return prefs(pref).getString(pref.fullKey(), pref.value);
	}

	public static Set<String> get(StringSetPref pref) {
		Set<String> stored = prefs(pref).getStringSet(pref.fullKey(), pref.value);
		// SharedPreferences must not see its own set changed, so callers get a copy.
		return stored != null ? new HashSet<>(stored) : null;
	}

	public static <E extends Enum<E>> E get(EnumPref<E> pref) {
		String name = prefs(pref).getString(pref.fullKey(), null);
		// The pref converts the stored enum name. With nothing stored, the pref's default is
		// returned without any parsing.
		return name != null ? pref.parseValue(name) : pref.value;
	}

	public static String getString(StringPref pref) {
		return get(pref);
	}

	public static String getStringByKey(String key, String defaultValue) {
		// The ByKey readers use raw keys in the USER file only, without a pref's full key or
		// scope.
		return prefs(PrefScope.USER).getString(key, defaultValue);
	}

	public static boolean getBooleanByKey(String key, boolean defaultValue) {
		return prefs(PrefScope.USER).getBoolean(key, defaultValue);
	}

	public static int getIntByKey(String key, int defaultValue) {
		return prefs(PrefScope.USER).getInt(key, defaultValue);
	}

	public static ArrayNode getArrayNode(StringPref pref, ArrayNode defaultValue) {
		JsonNode node = getJson(pref);
		// The default is returned for JSON of the wrong shape, such as an object where an array is
		// expected, and for text that is missing or can't be parsed.
		return node instanceof ArrayNode ? (ArrayNode) node : defaultValue;
	}

	public static ObjectNode getObjectNode(StringPref pref, ObjectNode defaultValue) {
		JsonNode node = getJson(pref);
		return node instanceof ObjectNode ? (ObjectNode) node : defaultValue;
	}

	private static JsonNode getJson(StringPref pref) {
		String json = get(pref);
		if (json == null) return null;
		try {
			// Parsed again on every call. A stored null yields null, and a parse failure is logged
			// and treated the same way.
			return MAPPER.readTree(json);
		} catch (IOException e) {
			Log2.logException(e);
			return null;
		}
	}

	public static boolean contains(BasePref pref) {
		return prefs(pref).contains(pref.fullKey());
	}

	public static void set(IntPref pref, int value) {
		// Each setter opens, fills and applies its own editor, so several set calls are separate
		// writes. Use edit() to group them.
		edit().put(pref, value).apply();
	}

	public static void set(LongPref pref, long value) {
		edit().put(pref, value).apply();
	}

	public static void set(BooleanPref pref, boolean value) {
		edit().put(pref, value).apply();
	}

	public static void set(FloatPref pref, float value) {
		edit().put(pref, value).apply();
	}

	public static void set(StringPref pref, String value) {
		edit().put(pref, value).apply();
	}

	public static void set(StringSetPref pref, Set<String> value) {
		edit().put(pref, value).apply();
	}

	public static <E extends Enum<E>> void set(EnumPref<E> pref, E value) {
		edit().put(pref, value).apply();
	}

	public static void setString(StringPref pref, String value) {
		set(pref, value);
	}

	public static void putString(StringPref pref, String value) {
		set(pref, value);
	}

	public static void enable(BooleanPref pref) {
		set(pref, true);
	}

	public static void increment(IntPref pref, int by) {
		set(pref, get(pref) + by);
	}

	public static void removeKey(String key, PrefScope scope) {
		prefs(scope).edit().remove(key).apply();
	}

	/**
	 * Removes the pref and every indexed pref made from it, such as those of
	 * {@link BooleanPref#forIndex(int)}.
	 */
	public static void clear(BasePref pref) {
		SharedPreferences p = prefs(pref);
		SharedPreferences.Editor editor = p.edit();
		String base = pref.fullKey();
		for (String key : p.getAll().keySet()) {
			// A prefix match over every key in the scope's file: clearing "count" also removes
			// "count_1" and "counter".
			if (key.startsWith(base)) editor.remove(key);
		}
		editor.apply();
	}

	public static DataStoreEditor edit() {
		return new DataStoreEditor();
	}

	public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		for (PrefScope scope : PrefScope.values()) {
			// Registered on every scope's file, so one listener hears changes anywhere.
			// Unregistering needs the same listener object.
			prefs(scope).registerOnSharedPreferenceChangeListener(listener);
		}
	}

	public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		for (PrefScope scope : PrefScope.values()) {
			prefs(scope).unregisterOnSharedPreferenceChangeListener(listener);
		}
	}

	/**
	 * Emits the pref's key each time a new value is stored for it.
	 */
	public static Observable<String> changes(BasePref pref) {
		final String key = pref.fullKey();
		final SharedPreferences p = prefs(pref);
		// Each subscriber gets its own listener, registered on subscribe and removed when the
		// subscription is disposed. Nothing is emitted when subscribing, only on later writes to
		// this key.
		return Observable.create(emitter -> {
			SharedPreferences.OnSharedPreferenceChangeListener listener = (sp, changed) -> {
				if (key.equals(changed)) emitter.onNext(changed);
			};
			p.registerOnSharedPreferenceChangeListener(listener);
			emitter.setCancellable(() -> p.unregisterOnSharedPreferenceChangeListener(listener));
		});
	}
}
