/*
 * Sends the Google profile and token to the server's single sign-on endpoint, either as a login or
 * as a signup. It notes when the server answers with the rejected-token code, and the caller reads
 * that through isTokenRejected() after the request is done.
 */
package com.garlelio.sdk.api.request;

import com.garlelio.app.auth.signin.google.AuthProvider;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.user.LoginFlow;

/**
 * Signs in or up with a token an outside account (Google) gave the app.
 */
public class TokenSignInRequest extends AccountStateRequest {

	/** The server's code for a token it did not accept. */
	public static final int TOKEN_REJECTED = 5101;

	private final AuthProvider.ProfileData profile;
	private final boolean auto;
	private final String providerVersion;
	private boolean tokenRejected;

	/**
	 * @param auto whether the sign-in started on its own, not by the user
	 * @param providerVersion the Google auth provider's version, "v1" or "v2"
	 */
	public TokenSignInRequest(SignInMode mode, AuthProvider.ProfileData profile, boolean auto, String providerVersion) {
		super(mode, 1);
		this.profile = profile;
		this.auto = auto;
		this.providerVersion = providerVersion;
	}

	@Override
	protected ApiRequest buildRequest() {
		ApiRequest r = new ApiRequest(ApiEndpoints.ApiUrls.ssoAuthUrl, false);
		// EXISTING_USER means log in; every other mode signs up.
		r.addParam("type", getMode() == SignInMode.EXISTING_USER ? "login" : "signup");
		r.addParam("source", "google");
		r.addParam("token", profile.getToken());
		r.addParam("email", profile.getEmail());
		r.addParam("first_name", profile.getFirstName());
		r.addParam("last_name", profile.getLastName());
		// The avatar is sent only when the profile has a photo url.
		if (profile.getPhotoUrl() != null) r.addParam("avatar_url", profile.getPhotoUrl());
		// The auto flag is sent as "1" or "0".
		r.addParam("auto", auto ? "1" : "0");
		return r;
	}

	@Override
	protected int handleError(ApiRequest r) {
		// The flag is set before the base class handles the error, and the base class result is
		// returned unchanged.
		if (r.getErrorCode() == TOKEN_REJECTED) tokenRejected = true;
		return super.handleError(r);
	}

	/** Whether the server refused the token, which must then be fetched anew. */
	public boolean isTokenRejected() {
		return tokenRejected;
	}

	@Override
	public LoginFlow.LoginProvider getAccountType() {
		return LoginFlow.LoginProvider.GOOGLE;
	}

	@Override
	public String getUsername() {
		return providerVersion;
	}
}
