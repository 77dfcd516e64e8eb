/*
 * Password login or email signup task. Each factory calls a private constructor, and that
 * constructor fixes the sign-in mode. buildRequest then reads the mode to choose the endpoint and
 * the parameters. For signup, the email also serves as the username that getUsername returns.
 */
package com.garlelio.sdk.api.request;

import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.user.LoginFlow;

public class LoginRequest extends LoginTask {

	private final String username;
	private final String password;
	private final String email;
	private final String firstName;
	private final String lastName;

	public static LoginRequest create(String username, String password, int acctState, TaskCallback callback) {
		return new LoginRequest(username, password, acctState, callback);
	}

	public static LoginRequest create(String email, String password, String firstName, String lastName, int acctState, TaskCallback callback) {
		return new LoginRequest(email, password, firstName, lastName, acctState, callback);
	}

	/**
	 * Existing-user path: only the username and password are kept; the signup-only fields stay
	 * null and are never sent.
	 */
	private LoginRequest(String username, String password, int acctState, TaskCallback callback) {
		super(SignInMode.EXISTING_USER, acctState);
		this.username = username;
		this.password = password;
		this.email = null;
		this.firstName = null;
		this.lastName = null;

		setCallback(callback);
	}

	/**
	 * Signup path: the email is stored twice, as username so that getUsername reports it, and as
	 * the email parameter.
	 */
	private LoginRequest(String email, String password, String firstName, String lastName, int acctState, TaskCallback callback) {
		super(SignInMode.NEW_USER, acctState);
		this.username = email;
		this.password = password;
		this.email = email;
		this.firstName = firstName;
		this.lastName = lastName;

		setCallback(callback);
	}

	@Override
	protected ApiRequest buildRequest() {
		final boolean existingUser = getMode() == SignInMode.EXISTING_USER;

		final ApiRequest r = new ApiRequest(existingUser ? ApiEndpoints.ApiUrls.oauthAuthorizeUrl : ApiEndpoints.ApiUrls.signupUrl, false);

		if (existingUser) {
			r.addParam("username", username);
			r.addParam("grant_type", "credentials");
		} else {
			r.addParam("source", "email");
			r.addParam("email", email);
			r.addParam("first_name", firstName);
			r.addParam("last_name", lastName);
			// Signup adds the get_access_token flag instead of a grant_type parameter.
			r.addFlag("get_access_token");
		}
		// The password is added in both modes, after the mode-specific parameters.
		r.addParam("password", password);
		return r;
	}

	@Override
	public LoginFlow.LoginProvider getAccountType() {
		return LoginFlow.LoginProvider.POCKET;
	}

	@Override public String getUsername() {
		return username;
	}

}
