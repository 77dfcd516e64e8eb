/*
 * Fetches a token from the server, then builds a query-style string that pairs the session email
 * with it and converts that string to bytes. The response handler fills the username, authParams
 * and tokenBytes fields, and onResultCode reads them afterwards to choose between the two callback
 * methods. The level in Api is reset before each dispatch.
 */
package com.garlelio.sdk.api.request;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.util.json.JsonComparator;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 Requests a token and builds the auth params and their bytes from it.
 */
public class AuthTokenRequest extends ApiTask {

	public interface AuthTokenCallback {
		void onSuccess(AuthTokenRequest request, String username, String authParams, byte[] tokenBytes);
		void onFailure();
	}

	private final AuthTokenCallback callback;
	private String username;
	private String authParams;
	private byte[] tokenBytes;

	public AuthTokenRequest(AuthTokenCallback callback) {
		super(2);
		this.callback = callback;
	}

	@Override
	protected ApiRequest buildRequest() {
		final ApiRequest r = new ApiRequest(ApiEndpoints.ApiUrls.sendGuidUrl, true);
		r.setRetryOnUnauthorized(false);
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

				ObjectNode json = (ObjectNode) JsonComparator.getObjectMapper().readTree(responsePayload);
				// The value under key "t" is stored as username and is also used as the token in
				// authParams; if the key is absent, get returns null and asText throws.
				username = json.get("t").asText();

				authParams = "u=" + UserSession.getEmail() + "&t=" + username;
				tokenBytes = toBytes(authParams, "BASE64");
				return tokenBytes != null? 1 : 2;
			}

			// Falls back to the platform's default charset if the encoding is not supported
			private byte[] toBytes(String str, String encoding) {
				try {
					return str.getBytes(encoding);
				} catch (UnsupportedEncodingException e) {
					return str.getBytes();
				}
			}
		};
	}

	@Override
	protected void onResultCode(int resultCode) {
		// Success needs result code 3 and both fields set by the handler; any other outcome calls
		// onFailure, which carries no details.
		if (resultCode == 3 && username != null && tokenBytes != null) {
			callback.onSuccess(this, username, authParams, tokenBytes);
		} else {
			callback.onFailure();
		}
	}
}
