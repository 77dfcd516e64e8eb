package com.garlelio.sdk2.api.model;

import com.garlelio.sdk2.api.exception.ApiException;

/**
 * Sends actions and gets things from the server.
 */
public interface Syncer {

	/** Sends the actions, then gets the thing; blocks until done. */
	<T extends Model> T sync(T spec, Action... actions) throws ApiException;

	<T extends Model> ApiRequest syncWithCallback(T spec, SyncCallback<T> callback);

	/**
	 * Holds callback types only. The private constructor keeps it from being created outside.
	 */
	final class Callbacks {

		/** Told of a failed request; failure is the server's answer where there was one. */
		public interface ErrorCallback {
			/**
			 * An error with no server answer can still arrive here.
			 */
			void onError(Throwable error, Object failure);
		}

		private Callbacks() {
		}
	}
}
