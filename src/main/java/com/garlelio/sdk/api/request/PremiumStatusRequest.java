/*
 * Fetches the premium status, parses the reply into a PremiumStatus object and reports it in one
 * callback. handleError records whether error code 5302 occurred. onResultCode then passes the
 * status, whether the result code was 3, the inherited error and that flag.
 */
package com.garlelio.sdk.api.request;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.premium.billing.PremiumStatus;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.util.json.JsonComparator;

import java.io.InputStream;

/**
 Get the user's premium status
 */
public class PremiumStatusRequest extends ApiTask {

	public interface PremiumStatusCallback {
		void onResult(PremiumStatus premiumStatus, boolean hasData, ErrorReport error, boolean expiredToken);
	}


	private PremiumStatus premiumStatus;
	/**
	 * Set only by handleError on code 5302; it is passed to the callback as the expiredToken
	 * argument.
	 */
	private boolean premiumRequired;

	private final PremiumStatusCallback callback;

	public PremiumStatusRequest(PremiumStatusCallback callback) {
		super(2);
		this.callback = callback;
	}

	@Override
	protected ApiRequest buildRequest() {
		final ApiRequest r = new ApiRequest(ApiEndpoints.ApiUrls.purchaseStatusUrl, true);
		return r;
	}

	@Override
	protected int dispatchRequest(ApiRequest r) {
		// The level in Api is reset before each dispatch, as the token and user-meta requests also
		// do.
		Api.resetLevel();
		return super.dispatchRequest(r);
	}

	@Override
	protected ApiRequest.ResponseHandler createResponseHandler() {
		return new ApiRequest.ResponseHandler() {

			@Override
			public int handle(InputStream responsePayload, boolean isDelta) throws Exception {
				ObjectNode json = (ObjectNode) JsonComparator.getObjectMapper().readTree(responsePayload);
				premiumStatus = new PremiumStatus(json);
				return 1;
			}
		};
	}

	@Override
	protected int handleError(ApiRequest r) {
		if (r.getErrorCode() == 5302) {
			premiumRequired = true;
		}
		return super.handleError(r);
	}

	@Override
	protected void onResultCode(int resultCode) {
		// premiumStatus stays null if the handler never ran, so when hasData is false the first
		// argument may be null.
		callback.onResult(premiumStatus, resultCode == 3, error, premiumRequired);
	}

}
