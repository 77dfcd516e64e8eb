package com.garlelio.sdk2.api.model;

import java.util.concurrent.Future;

/**
 * A request in flight; cancel() stops it and keeps its callbacks from being called.
 */
public class ApiRequest {

	private volatile boolean cancelled;
	private volatile Future<?> future;

	public ApiRequest() {
	}

	public ApiRequest(Future<?> future) {
		this.future = future;
	}

	public void setFuture(Future<?> future) {
		this.future = future;
		// If cancel came before the future was set, the new future is cancelled at once, so it
		// does not run on.
		if (cancelled && future != null) future.cancel(true);
	}

	public void cancel() {
		cancelled = true;
		// The field is read once into a local. Another thread may replace it between the null
		// check and the call.
		Future<?> f = future;
		if (f != null) f.cancel(true);
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
