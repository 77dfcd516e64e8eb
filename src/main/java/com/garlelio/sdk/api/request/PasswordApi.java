package com.garlelio.sdk.api.request;

import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;

import java.io.InputStream;

/**
 * Gives the signed-in account a password, for accounts made through another service that have
 * none. Sent to the account change call as "newpassword".
 */
public class PasswordApi extends ApiTask {

	/** The server's error code for an account that cannot get a password this way. */
	public static final int CANNOT_CREATE_PASSWORD = 5106;

	private final String password;
	/**
	 * Written when the request fails and read from whichever thread asks. It stays 0 until an
	 * error arrives, which never equals CANNOT_CREATE_PASSWORD.
	 */
	private volatile int errorCode;

	private PasswordApi(String password) {
		super(1);
		this.password = password;
	}

	public static PasswordApi create(String password, TaskCallback callback) {
		PasswordApi task = new PasswordApi(password);
		task.setCallback(callback);
		return task;
	}

	@Override
	protected ApiRequest buildRequest() {
		ApiRequest request = new ApiRequest(ApiEndpoints.ApiUrls.acctChangeUrl, true);
		request.addParam("newpassword", password);
		return request;
	}

	@Override
	protected ApiRequest.ResponseHandler createResponseHandler() {
		return new ApiRequest.ResponseHandler() {
			@Override
			public int handle(InputStream in, boolean gzipped) {
				// The body is not read; only whether the call succeeded is reported.
				return 1;
			}
		};
	}

	@Override
	protected int handleError(ApiRequest request) {
		// Recorded before the base handling runs, so isCannotCreatePassword already answers while
		// that handling goes on.
		errorCode = request.getErrorCode();
		return super.handleError(request);
	}

	/** Whether the server answered that this account cannot be given a password. */
	public boolean isCannotCreatePassword() {
		return errorCode == CANNOT_CREATE_PASSWORD;
	}
}
