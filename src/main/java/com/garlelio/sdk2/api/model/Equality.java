/*
 * Compares and hashes field values under an EqualityMode, calling a model's own mode-aware equals
 * or hash through reflection. The method found for each class is cached in a ConcurrentHashMap
 * keyed by class, so the reflective search runs once per class. areEqual and hash recurse through
 * lists and maps in the same way, so values that are equal under a mode also hash alike under it.
 */
package com.garlelio.sdk2.api.model;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Equality and hashing of field values under an {@link Model.EqualityMode}: models compare
 * through their own mode-aware equals/hash (whatever name the model gives it), lists element by
 * element, maps by key and value, anything else with equals. FLAT_SIZED does not descend: nested
 * models compare only by presence and lists/maps only by size.
 */
public final class Equality {

	/**
	 * Names are tried in this order within each class, and the first non-static match wins; for a
	 * class declaring both equalsWith and matches, equalsWith is used.
	 */
	private static final String[] EQUALS_NAMES = {"equals", "equalsWith", "equalsFor", "isEqualTo", "isEqual",
			"equalsWithMode", "matches", "identityEquals", "computeEquals", "modeEquals"};
	private static final String[] HASH_NAMES = {"hashCode", "computeHash", "hashCodeFor", "hashCodeWith", "hash",
			"hashWith", "hashFor", "hashWithMode", "identityHash", "hashCodeWithMode", "modeHashCode"};
	private static final Map<Class<?>, Method> EQUALS = new ConcurrentHashMap<>();
	private static final Map<Class<?>, Method> HASH = new ConcurrentHashMap<>();
	/**
	 * Cache marker for classes that have no method of their own, because ConcurrentHashMap rejects
	 * null values; find turns it back into null.
	 */
	private static final Method NONE;

	static {
		try {
			NONE = Object.class.getMethod("toString");
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	private Equality() {
	}

	/** The mode-aware method a model class implements itself, or null if it only has the defaults. */
	private static Method find(Class<?> type, String[] names, Map<Class<?>, Method> cache, Class<?>... params) {
		Method m = cache.get(type);
		if (m == null) {
			m = NONE;
			// Only the superclass chain below Object is searched, with getDeclaredMethod, so
			// interface defaults such as those on Model are never found, and a subclass
			// declaration wins over a superclass one.
			outer:
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (String name : names) {
					try {
						Method found = c.getDeclaredMethod(name, params);
						if (!Modifier.isStatic(found.getModifiers())) {
							found.setAccessible(true);
							m = found;
							break outer;
						}
					} catch (NoSuchMethodException ignored) {
					}
				}
			}
			cache.put(type, m);
		}
		return m == NONE ? null : m;
	}

	/** Calls the model's own mode-aware equals; falls back to equals(Object). */
	public static boolean modelEquals(Model.EqualityMode mode, Model a, Object b) {
		if (a == b) return true;
		if (a == null || b == null) return false;
		Method m = find(a.getClass(), EQUALS_NAMES, EQUALS, Model.EqualityMode.class, Object.class);
		// With no method of its own, the mode is ignored and plain equals(Object) decides.
		if (m == null) return a.equals(b);
		try {
			return (Boolean) m.invoke(a, mode, b);
		} catch (ReflectiveOperationException e) {
			// An exception thrown inside the model's method arrives wrapped in
			// InvocationTargetException and is rethrown here unchecked.
			throw new IllegalStateException(e);
		}
	}

	/** Calls the model's own mode-aware hash; falls back to hashCode(). */
	public static int modelHash(Model.EqualityMode mode, Model a) {
		if (a == null) return 0;
		Method m = find(a.getClass(), HASH_NAMES, HASH, Model.EqualityMode.class);
		if (m == null) return a.hashCode();
		try {
			return (Integer) m.invoke(a, mode);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean areEqual(Model.EqualityMode mode, Object a, Object b) {
		if (a == b) return true;
		if (a == null || b == null) return false;
		if (mode == Model.EqualityMode.FLAT_SIZED) {
			// Only sizes count here, so [1, 2] and [3, 4] are equal; any two Collection types,
			// sets included, compare this way.
			if (a instanceof Collection && b instanceof Collection) return ((Collection<?>) a).size() == ((Collection<?>) b).size();
			if (a instanceof Map && b instanceof Map) return ((Map<?, ?>) a).size() == ((Map<?, ?>) b).size();
			// Only presence counts, so any two models are equal, while a model against a non-model
			// is unequal.
			if (a instanceof Model) return b instanceof Model;
		}
		if (a instanceof Model) return modelEquals(mode, (Model) a, b);
		if (a instanceof List && b instanceof List) {
			List<?> la = (List<?>) a;
			List<?> lb = (List<?>) b;
			if (la.size() != lb.size()) return false;
			Iterator<?> ia = la.iterator();
			Iterator<?> ib = lb.iterator();
			while (ia.hasNext()) {
				if (!areEqual(mode, ia.next(), ib.next())) return false;
			}
			return true;
		}
		if (a instanceof Map && b instanceof Map) {
			Map<?, ?> ma = (Map<?, ?>) a;
			Map<?, ?> mb = (Map<?, ?>) b;
			if (ma.size() != mb.size()) return false;
			for (Map.Entry<?, ?> e : ma.entrySet()) {
				// containsKey tells a missing key apart from a key mapped to null, which get alone
				// could not do.
				if (!mb.containsKey(e.getKey())) return false;
				if (!areEqual(mode, e.getValue(), mb.get(e.getKey()))) return false;
			}
			return true;
		}
		return a.equals(b);
	}

	public static int hash(Model.EqualityMode mode, Object value) {
		if (value == null) return 0;
		if (mode == Model.EqualityMode.FLAT_SIZED) {
			if (value instanceof Collection) return ((Collection<?>) value).size();
			if (value instanceof Map) return ((Map<?, ?>) value).size();
			// These constants mirror the FLAT_SIZED rules in areEqual: two lists of size 2 both
			// hash to 2, in line with their size-only equality.
			if (value instanceof Model) return 1;
		}
		if (value instanceof Model) return modelHash(mode, (Model) value);
		if (value instanceof List) {
			int h = 1;
			// This is the same 31-based fold as List.hashCode, but each element is hashed under
			// the mode; an empty list gives 1.
			for (Object o : (List<?>) value) h = 31 * h + hash(mode, o);
			return h;
		}
		if (value instanceof Map) {
			int h = 0;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				// Sums key hash XOR value hash as Map.hashCode does, so entry order does not
				// matter; keys use plain hashCode because areEqual finds them with containsKey.
				h += (e.getKey() == null ? 0 : e.getKey().hashCode()) ^ hash(mode, e.getValue());
			}
			return h;
		}
		return value.hashCode();
	}

	/** The delta's value where it has one, else the base's. */
	public static <T> T merge(T base, T delta) {
		// A null in delta cannot clear a value: merge("a", null) gives "a".
		return delta != null ? delta : base;
	}

	/** The names the account and purchase-status models call; those models are left as they are. */
	public static boolean equal(Model.EqualityMode mode, Object a, Object b) {
		return areEqual(mode, a, b);
	}

	public static boolean equalOf(Model.EqualityMode mode, Object a, Object b) {
		return areEqual(mode, a, b);
	}

	public static int hashOf(Model.EqualityMode mode, Object value) {
		return hash(mode, value);
	}
}
