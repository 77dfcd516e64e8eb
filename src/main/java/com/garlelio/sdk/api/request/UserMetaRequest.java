/*
 * Loads the user's meta data and reports it in one callback, together with any error, whether the
 * request succeeded, and a retry flag. The handler streams the JSON object, builds UserMeta from
 * the top-level "user" field and skips every other field. handleRetry marks the request as failed.
 * The level in Api is reset before each dispatch.
 */
package com.garlelio.sdk.api.request;

import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.user.user.UserMeta;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.util.json.JsonComparator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.InputStream;

/**
 Loads the user's meta data.
 */
public class UserMetaRequest extends ApiTask {

	public interface UserMetaCallback {
		void onResult(UserMeta user, ErrorReport error, boolean success, boolean networkErr);
	}

	protected UserMeta user;
	private boolean failed = false;
	private final UserMetaCallback callback;

	public UserMetaRequest(UserMetaCallback callback) {
		super(2);
		this.callback = callback;
	}

	@Override
	protected ApiRequest buildRequest() {
		final ApiRequest r = new ApiRequest(ApiEndpoints.ApiUrls.getUserUrl, true);
		r.addParam(ApiEndpoints.pathPrefix, "YOUR_USER_HASH");

		return r;
	}

	@Override
	protected int dispatchRequest(ApiRequest r) {
		Api.resetLevel();
		return super.dispatchRequest(r);
	}

	@Override
	protected ApiRequest.ResponseHandler createResponseHandler() {
		return new ApiRequest.ResponseHandler() {

			@Override
			public int handle(InputStream responsePayload, boolean isDelta) throws Exception {
				JsonParser p = JsonComparator.getJsonFactory().createJsonParser(responsePayload);

				// Consumes the root object's opening brace; the loop then walks its fields,
				// reading each name before advancing to its value.
				p.nextToken();
				while (p.nextToken() != JsonToken.END_OBJECT && !p.isClosed()) {
					final String key = p.getCurrentName();
					p.nextToken();
					if ("user".equals(key)) {

						user = UserMeta.fromJson(p);
					} else {
						// skipChildren jumps over a nested object or array, so only the top-level
						// user key is read.
						p.skipChildren();
					}
				}

				p.close();
				// A reply with no user field returns 2.
				return user == null ? 2 : 1;
			}
		};
	}

	@Override
	protected int handleRetry(com.garlelio.sdk.api.ApiRequest r) {
		failed = true;
		return super.handleRetry(r);
	}

	@Override
	protected void onResultCode(int resultCode) {
		if (callback != null) {
			callback.onResult(user, error, resultCode == 3, failed);
		}
	}
}
