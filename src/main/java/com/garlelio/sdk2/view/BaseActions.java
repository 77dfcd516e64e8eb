package com.garlelio.sdk2.view;

import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk2.PocketApi;

public abstract class BaseActions {

	/**
	 * Supplies the api and starts activities for all action classes.
	 */
	public final ActivityHost host;

	public BaseActions(ActivityHost host) {
		this.host = host;
	}

	public PocketApi getSdk() {
		return host.api();
	}
}
