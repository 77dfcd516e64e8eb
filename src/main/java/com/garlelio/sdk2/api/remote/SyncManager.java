package com.garlelio.sdk2.api.remote;

import com.garlelio.sdk2.PocketApi;

/**
 * Sends what the api still holds to send, when the user's session starts.
 */
public class SyncManager {

	private volatile PocketApi api;

	public void setApi(PocketApi api) {
		this.api = api;
	}

	public void start() {
		// Read once into a local so a concurrent setApi cannot change it between check and call.
		PocketApi a = api;
		if (a != null) a.sync(null);
	}
}
