package com.twitter.sdk.android.core.services;

/**
 * Stand-in for the retrofit2.Response of a Twitter Kit service call (twitter-core, not served):
 * the parsed body of a successful answer.
 */
public class Response<T> {

	private final T body;

	public Response(T body) {
		this.body = body;
	}

	public T body() {
		return body;
	}
}
