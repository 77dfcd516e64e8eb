/*
 * Sends an OAuth code, client id and state to the single-sign-on endpoint, as a login or a signup
 * depending on the mode. On failure it tries to recover a username. handleError takes the name
 * from the error data and processError takes it from the account. Both go through setUsername,
 * which stores null for blank input.
 */
package com.garlelio.sdk.api.request;

import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.user.LoginFlow;

/**
 * Logs the user in or signs them up via a Firefox OAuth code.
 *
 * <p>
 *     Check the result via {@link #getEffectiveType()}
 */
public class SignInRequest extends AccountStateRequest {

	private final String clientId;
	private final String code;
	private final String state;
	private String username;

	public SignInRequest(SignInMode mode, String clientId, String code, String state, int acctState, TaskCallback resultCallback) {
		super(mode, acctState);
		setCallback(resultCallback);
		this.clientId = clientId;
		this.state = state;
		this.code = code;
	}

	@Override
	protected ApiRequest buildRequest() {
		ApiRequest r = new ApiRequest(ApiEndpoints.ApiUrls.ssoAuthUrl, false);
		final String type = getMode() == SignInMode.EXISTING_USER? "login" : "signup";
		r.addParam("type", type);
		r.addParam("source", "firefox");
		r.addParam("client_id", clientId);
		r.addParam("state", state);
		r.addParam("code", code);

		return r;
	}

	@Override
	protected int handleError(ApiRequest r) {
		setUsername(r.getErrorData());
		return super.handleError(r);
	}

	@Override
	protected int processError(ApiRequest r) {
		// Whichever of the two error hooks runs last decides the stored username; a null account
		// clears it.
		setUsername(getAccount() != null? getAccount().getUsername() : null);
		return super.processError(r);
	}

	private void setUsername(String name) {
		// Blank covers null, empty and whitespace-only names.
		if (org.apache.commons.lang3.StringUtils.isBlank(name)) {
			username = null;
		} else {
			this.username = name;
		}
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public LoginFlow.LoginProvider getAccountType() {
		return LoginFlow.LoginProvider.FIREFOX;
	}
}
