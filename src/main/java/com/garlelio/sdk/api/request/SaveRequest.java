package com.garlelio.sdk.api.request;

import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;

/**
 * Saves a url through the bookmarklet endpoint, signed by the request token the server handed
 * out for it.
 */
public class SaveRequest extends ApiTask {

	private final String authToken;
	private final String dbId;
	private final String title;
	private final String url;
	private final String tags;
	private final String hashedRequestToken;
	private final String signature;

	public SaveRequest(String authToken, String dbId, String title, String url, String tags,
			String hashedRequestToken, String signature, TaskCallback callback) {
		super(1);
		this.authToken = authToken;
		this.dbId = dbId;
		this.title = title;
		this.url = url;
		this.tags = tags;
		this.hashedRequestToken = hashedRequestToken;
		this.signature = signature;
		setCallback(callback);
	}

	@Override
	protected ApiRequest buildRequest() {
		// auth_token, request_token and sig travel as plain parameters on this call.
		ApiRequest r = new ApiRequest(ApiEndpoints.ApiUrls.bookmarkletUrl, false);
		r.addParam("auth_token", authToken);
		r.addParam("db_id", dbId);
		r.addParam("title", title);
		r.addParam("url", url);
		// Tags are optional. Without them the parameter is left out, not sent empty.
		if (tags != null) r.addParam("tags", tags);
		r.addParam("request_token", hashedRequestToken);
		r.addParam("sig", signature);
		return r;
	}

	@Override
	protected ApiRequest.ResponseHandler createResponseHandler() {
		return null;
	}

	@Override
	protected boolean supportsRetry() {
		// A failed save is reported, not tried again.
		return false;
	}
}
