package com.garlelio.sdk2.api.task;

import a.a.f_2;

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
	public <T extends Model> f_2<Result<T>> send(T request) {
		return f_2.a(emitter -> {
			try {
				ApiRequest req = pocketApi.request(request,
						resp -> emitter.a(Result.success(resp)),
						(error, response) -> emitter.a(Result.<T>failure(error))
				);
				// Hands the emitter a handle whose disposal cancels the in-flight request.
				emitter.a(CancelHandle.request(req));
			} catch (Throwable e) {
				// A synchronous throw while building or sending the request is reported to
				// a.a.c.b_2 and then also delivered as a failed Result, so subscribers always get
				// a Result.
				a.a.c.b_2.b(e);
				emitter.a(Result.failure(e));
			}
		});
	}

}
