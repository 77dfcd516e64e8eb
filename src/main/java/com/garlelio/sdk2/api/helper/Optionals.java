package com.garlelio.sdk2.api.helper;

public class Optionals {

	/**
	 * Maps null to 0 so that callers can use a plain int.
	 */
	public static int orZero(Integer value) {
		return value != null ? value : 0;
	}

	/**
	 * Gets a value, or null if any function along the way returns null.
	 * <p>
	 * Accessing a chain of generated model fields can result in a series of nested null checks
	 * to safely access the values. You can create a supplier that returns the accessed value but will
	 * throw a NPE instead of a null value where there is a null value at any step along the way.
	 * As long as you don't mutate the model within the supplier, you can pass it into this function
	 * to catch the NPE and return null instead!
	 */
	public static <V> V getOrNull(ThrowingSupplier<V> access) {
		try {
			return access.get();
		} catch (NullPointerException npe) {
			// Any NPE thrown inside the supplier becomes null, including one that has nothing to
			// do with a missing field.
			return null;
		}
	}

	/**
	 * Returns 0 both when the chain hits a null and when the final value is null.
	 */
	public static int getIntOrZero(ThrowingSupplier<Integer> access) {
		return orZero(getOrNull(access));
	}



	public interface ThrowingSupplier<V> {
		public V get() throws NullPointerException;
	}

}
