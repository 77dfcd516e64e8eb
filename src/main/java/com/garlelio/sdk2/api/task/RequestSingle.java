package com.garlelio.sdk2.api.task;

import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;

import com.garlelio.sdk2.PocketApi;
import com.garlelio.sdk2.api.model.ApiRequest;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.util.common.result.Result;

/**
 * Sends a single API request and returns a single result
 */
public class RequestSingle {

	public static RequestSingle of(PocketApi pocketApi) {
		return new RequestSingle(pocketApi);
	}

	private final PocketApi pocketApi;

	private RequestSingle(PocketApi pocketApi) {
		this.pocketApi = pocketApi;
	}

	/**
	 * Each subscription sends its own request. Success and API errors both arrive as a Result
	 * rather than as a stream error.
	 */
	public <T extends Model> Observable<Result<T>> send(T request) {
		return Observable.create(emitter -> {
			try {
				ApiRequest req = pocketApi.request(request,
						resp -> { emitter.onNext(Result.success(resp)); emitter.onComplete(); },
						(error, response) -> { emitter.onNext(Result.<T>failure(error)); emitter.onComplete(); }
				);
				// Hands the emitter a handle whose disposal cancels the in-flight request.
				emitter.setCancellable(CancelHandle.request(req));
			} catch (Throwable e) {
				// A synchronous throw while building or sending the request goes through
				// Exceptions.throwIfFatal and then is also delivered as a failed Result, so subscribers always get
				// a Result.
				Exceptions.throwIfFatal(e);
				emitter.onNext(Result.failure(e));
				emitter.onComplete();
			}
		});
	}

}
