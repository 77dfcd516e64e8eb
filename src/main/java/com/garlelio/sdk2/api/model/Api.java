/*
 * Declares the client pieces: Knower obtains a model for a spec, either in the background through
 * a Callback that returns an ApiRequest or directly after sending Actions, while Calls holds the
 * listener and handle types that report a result or an error. Both holders have private
 * constructors and only group these types.
 */
package com.garlelio.sdk2.api.model;

/**
 * The parts a client of the api is made of.
 */
public final class Api {

	/** Knows how to get things and send actions: the remote end of a client. */
	public interface Knower {

		/** Gets the thing in the background; the callback gets it. */
		<T extends Model> ApiRequest request(T spec, Callback<T> callback);

		/** Sends the actions, then gets the thing (if any), waiting for both. */
		<T extends Model> T fetch(T spec, Action[] actions) throws Exception;

		/** As fetch, without waiting behind queued work. */
		<T extends Model> T fetchNow(T spec, Action[] actions) throws Exception;

		/** Called with the api the knower works for. */
		default void attach(com.garlelio.sdk2.PocketApi api) {
		}
	}

	public static final class Calls {

		public interface Listener {
			void onError(Throwable error, ApiRequest request);
		}

		public interface ErrorListener {
			void onError(Throwable error);
		}

		public interface SuccessListener<T> {
			void onSuccess(T result);
		}

		/** The pending result of a call. */
		public interface Handle<T> {
			/**
			 * Each registration returns a Handle, so onSuccess and onError calls can be chained.
			 */
			Handle<T> onSuccess(SuccessListener<T> listener);

			Handle<T> onError(ErrorListener listener);
		}

		private Calls() {
		}
	}

	private Api() {
	}
}
