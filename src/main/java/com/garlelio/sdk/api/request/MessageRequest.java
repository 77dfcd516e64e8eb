/*
 * Fetches a server message of a given type, with the GUID and login parameters attached, and
 * reports it through one of two callback methods. The handler stores the message in a field, and
 * onResultCode reads that field once the task ends.
 */
package com.garlelio.sdk.api.request;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.util.json.JsonComparator;

import java.io.InputStream;

public class MessageRequest extends ApiTask {

	private final String messageType;

	public interface MessageCallback {
		void onEmpty();
		void onMessage(String message);
	}

	private final MessageCallback callback;
	private String message;

	public MessageRequest(String messageType, MessageCallback callback) {
		super(2);
		this.messageType = messageType;
		this.callback = callback;
	}

	@Override
	protected ApiRequest buildRequest() {
		final ApiRequest r = new ApiRequest(ApiEndpoints.ApiUrls.getMessageUrl, false);
		r.requireGuid();
		r.addParam("messageType", messageType);
		LoginTask.addLoginParams(r);
		return r;
	}

	@Override
	protected ApiRequest.ResponseHandler createResponseHandler() {
		return new ApiRequest.ResponseHandler() {

			@Override
			public int handle(InputStream responsePayload, boolean isDelta) throws Exception {
				ObjectNode json = (ObjectNode) JsonComparator.getObjectMapper().readTree(responsePayload);
				message = JsonComparator.getString(json, "message", null);
				// Blank text, such as "" or only spaces, becomes null, so callers never receive an
				// empty message string.
				if (org.apache.commons.lang3.StringUtils.isBlank(message)) {
					message = null;
				}
				return 1;
			}
		};
	}

	@Override
	protected void onResultCode(int resultCode) {
		// Result code 3 calls onMessage even when the message was blank, so onMessage may receive
		// null.
		if (resultCode == 3) {
			callback.onMessage(message);
		} else {
			callback.onEmpty();
		}
	}

}
