package com.garlelio.sdk.prefs;

/**
 * A stored long value, such as a timestamp.
 */
public interface PrefValue {

	/** Always reads 0 and ignores writes. */
	PrefValue ZERO = new PrefValue() {
		@Override
		public long get() {
			return 0;
		}

		@Override
		public void set(long value) {
		}
	};

	/**
	 * A set may be ignored, as ZERO does, so a get after it may not return the value.
	 */
	long get();

	void set(long value);
}
