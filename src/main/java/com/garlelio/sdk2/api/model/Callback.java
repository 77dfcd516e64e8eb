package com.garlelio.sdk2.api.model;

/**
 * Gets the result of a request.
 */
public interface Callback<T> {

	/**
	 * Gets the thing a request fetched.
	 */
	void onResult(T result);
}
