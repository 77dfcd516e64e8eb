package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.Response;

/**
 * Stand-in for Twitter Kit's Result (twitter-core, not served): the data of a successful call.
 */
public class Result<T> {

	public final T data;
	public final Response<T> response;

	public Result(T data, Response<T> response) {
		this.data = data;
		this.response = response;
	}
}
