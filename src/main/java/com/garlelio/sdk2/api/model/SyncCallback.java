package com.garlelio.sdk2.api.model;

/**
 * Gets the result of a sync, or the error that stopped it.
 */
public interface SyncCallback<T> {

	void onSuccess(T result);

	/**
	 * Does nothing unless overridden, so errors then reach no one through this callback.
	 */
	default void onError(Throwable error) {
	}
}
