package com.garlelio.sdk2.api.core;

import com.garlelio.sdk2.api.exception.ApiException;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.ApiRequest;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.SyncCallback;
import com.garlelio.sdk2.api.net.ApiSession;

/**
 * A client of the api that works in sessions.
 */
public interface SdkClient {

	/** Makes the session each request is made in. */
	interface ClientConfig {
		/**
		 * Called once per request, so each request runs in the session made for it.
		 */
		ApiSession createSession();
	}

	SdkClient withListener(ClientConfig listener);

	<T extends Model> T sync(T spec, Action... actions) throws ApiException;

	<T extends Model> ApiRequest syncWithCallback(T spec, SyncCallback<T> callback);
}
