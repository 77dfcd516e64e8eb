package com.garlelio.util.json;

/**
 * The value of a stream of events that carry nothing but their occurrence.
 */
public final class Signal {

	/**
	 * The only instance; the private constructor allows no other, so identity comparison works.
	 */
	public static final Signal INSTANCE = new Signal();

	private Signal() {
	}
}
