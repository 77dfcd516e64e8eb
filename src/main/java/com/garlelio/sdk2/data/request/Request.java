package com.garlelio.sdk2.data.request;

import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.Model;

/**
 * A request to the api: actions to send and a thing to get (either may be missing).
 */
public class Request {

	public final Model thing;
	public final Action[] actions;

	public Request(Model thing, Action... actions) {
		this.thing = thing;
		// Null actions become an empty array, so callers can loop over actions without a null
		// check.
		this.actions = actions != null ? actions : new Action[0];
	}

	/** What a request gave: the thing got, or the error that stopped it. */
	public static class Result {
		public final Model thing;
		public final Throwable error;

		public Result(Model thing, Throwable error) {
			this.thing = thing;
			this.error = error;
		}

		public boolean isSuccess() {
			// Only the error decides success; thing may still be null on success.
			return error == null;
		}
	}

	/** Told of the result when the request is done. */
	public interface Callback {
		void onResult(Result result);
	}
}
