package com.garlelio.sdk2.api.remote;

import com.garlelio.sdk2.PocketApi;
import com.garlelio.sdk2.data.request.Request;
import com.garlelio.sdk2.data.request.Target;

/**
 * Runs requests against the api it is given; without one, requests fail.
 */
public class RequestQueue {

	private volatile PocketApi api;

	public void setApi(PocketApi api) {
		this.api = api;
	}

	public PocketApi getApi() {
		return api;
	}

	/** Runs the request on the calling thread; the result goes to the target and the callback. */
	public Request.Result execute(Request request, Target target, Request.Callback callback) throws Exception {
		// The api is read once, so a concurrent setApi cannot change it in the middle of the call.
		PocketApi a = api;
		Request.Result result;
		if (a == null) {
			// A missing api is reported in the result and is not thrown.
			result = new Request.Result(null, new IllegalStateException("No api"));
		} else {
			try {
				result = new Request.Result(a.execute(request.thing, request.actions), null);
			} catch (Exception e) {
				result = new Request.Result(null, e);
			}
		}
		// The target gets only successful results, while the callback gets every result before it
		// is returned.
		if (target != null && result.isSuccess()) target.set(result.thing);
		if (callback != null) callback.onResult(result);
		return result;
	}
}
