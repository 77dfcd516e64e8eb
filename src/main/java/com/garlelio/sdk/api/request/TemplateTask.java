/*
 * Posts a type and a template name to the email endpoint at the caller's priority, and its handler
 * returns 1 without reading the response body.
 */
package com.garlelio.sdk.api.request;

import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;

import java.io.InputStream;

public class TemplateTask extends ApiTask {

	private final String type;
	private final String template;
	
	public TemplateTask(int priority, String type, String template) {
		super(priority);
		this.type = type;
		this.template = template;
	}

	@Override
	protected ApiRequest buildRequest() {
		ApiRequest req = new ApiRequest(ApiEndpoints.ApiUrls.emailUrl, true);
		req.addParam("type", type);
		req.addParam("template", template);
		return req;
	}

	@Override
	protected ApiRequest.ResponseHandler createResponseHandler() {
		return new ApiRequest.ResponseHandler() {
			@Override
			public int handle(InputStream in, boolean cache) throws Exception {
				return 1;
			}
		};
	}
}
