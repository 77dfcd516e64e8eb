package com.garlelio.sdk2.api.task;

import io.reactivex.functions.Cancellable;

import com.garlelio.sdk2.api.model.ApiRequest;

/**
 * Adapts an ApiRequest to a Cancellable so that cancel() cancels the request.
 */
final class CancelHandle implements Cancellable {

	static Cancellable request(ApiRequest request) {
		return new CancelHandle(request);
	}

	private final ApiRequest request;

	private CancelHandle(ApiRequest request) {
		this.request = request;
	}

	@Override public void cancel() {
		request.cancel();
	}
}
