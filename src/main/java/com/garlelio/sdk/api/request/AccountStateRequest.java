/*
 * Base for login tasks that remembers two facts from the reply: whether the body flagged the
 * account as already existing, and whether the error code was 5104 or 5108. getEffectiveType uses
 * the first fact to turn a new-user attempt into an existing-user result.
 */
package com.garlelio.sdk.api.request;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.garlelio.sdk.api.ApiRequest;

import java.io.IOException;

/**
 Login task that records whether the response reports an existing user
 and whether a credential error (5104 or 5108) occurred.
 */
public abstract class AccountStateRequest extends LoginTask {

	private boolean isExistingUser;
	private boolean hasAuthError;

	public AccountStateRequest(SignInMode mode, int acctState) {
		super(mode, acctState);
	}

	@Override
	protected int handleError(ApiRequest r) {
		int code = r.getErrorCode();

		// Only the flag is set here; the result code still comes from the superclass, so callers
		// must read hasAuthError separately.
		if (code == 5104 || code == 5108) {
			hasAuthError = true;
		}
		return super.handleError(r);
	}

	@Override
	protected boolean parseField(String name, JsonParser p) throws JsonParseException, IOException {
		if ("is_existing_user".equals(name)) {
			// Any value other than 1, including 0, means not existing; returning true marks the
			// field as consumed.
			isExistingUser = p.getValueAsInt() == 1;
			return true;
		}

		return false;
	}

	@Override
	public LoginTask.SignInMode getEffectiveType() {
		if (getMode() == SignInMode.NEW_USER  && isExistingUser) {
			return SignInMode.EXISTING_USER;
		} else {
			return getMode();
		}
	}

	public boolean hasAuthError() {
		return hasAuthError;
	}
}
