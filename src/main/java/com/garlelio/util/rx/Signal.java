package com.garlelio.util.rx;

/**
 * The value of a stream that only says that something happened.
 */
public enum Signal {
	/**
	 * An enum constant, so there is exactly one instance, even after serialization.
	 */
	INSTANCE
}
