package com.garlelio.sdk2.api.task;

import a.a.d.d_2;

import com.garlelio.sdk2.api.model.ApiRequest;

/**
 * Adapts an ApiRequest to d_2 so that calling a() cancels the request.
 */
final class CancelHandle implements d_2 {

	static d_2 request(ApiRequest request) {
		return new CancelHandle(request);
	}

	private final ApiRequest request;

	private CancelHandle(ApiRequest request) {
		this.request = request;
	}

	@Override public void a() {
		request.cancel();
	}
}
