package com.garlelio.sdk.api.request;

import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;

/**
 * Has the server send the user an email of the given type, to the given address.
 */
public class EmailRequest2 extends ApiTask {

	private final String address;
	private final String emailType;

	/**
	 * @param priority 1 when the user asked for it, 2 when it is sent quietly
	 */
	public EmailRequest2(int priority, String address, String emailType) {
		super(priority);
		this.address = address;
		this.emailType = emailType;
	}

	@Override
	protected ApiRequest buildRequest() {
		ApiRequest r = new ApiRequest(ApiEndpoints.ApiUrls.emailUrl, true);
		r.addParam("email", address);
		r.addParam("type", emailType);
		return r;
	}

	@Override
	protected ApiRequest.ResponseHandler createResponseHandler() {
		// No response handler; nothing is read from the answer.
		return null;
	}

	@Override
	protected boolean supportsRetry() {
		// A failed request is not retried.
		return false;
	}
}
