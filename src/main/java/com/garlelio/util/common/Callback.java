package com.garlelio.util.common;

/**
 * Told whether an operation succeeded.
 */
public interface Callback {

	void onResult(boolean success);
}
