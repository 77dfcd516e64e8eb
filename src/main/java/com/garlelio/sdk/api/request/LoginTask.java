package com.garlelio.sdk.api.request;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.user.LoginFlow;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.user.user.LegacyUserAccount;
import com.garlelio.sdk.user.user.UserAccount;
import com.garlelio.sdk.user.user.UserMeta;

import java.io.IOException;
import java.io.InputStream;

/**
 * A request that signs a user in or up. Its response carries the access token, the username and
 * the account ("account" or "user").
 */
public abstract class LoginTask extends ApiTask {

	public enum SignInMode {
		EXISTING_USER,
		NEW_USER
	}

	/**
	 * Reads the response as a stream of tokens, field by field.
	 */
	private static final JsonFactory JSON = new JsonFactory();

	private final SignInMode mode;
	private String source;
	private String accessToken;
	private String responseUsername;
	private UserMeta meta;

	/**
	 * @param acctState the task type the result is reported under
	 */
	public LoginTask(SignInMode mode, int acctState) {
		super(acctState);
		this.mode = mode;
	}

	/** Adds what identifies the signed-in user to a request made outside a login. */
	public static void addLoginParams(ApiRequest request) {
		String token = UserSession.getToken();
		// Without a token the request goes out without one.
		if (token != null) request.addParam("access_token", token);
	}

	public SignInMode getMode() {
		return mode;
	}

	/** What the sign-in turned out to be; the requested mode unless the response says otherwise. */
	public SignInMode getEffectiveType() {
		// Always the requested mode here.
		return mode;
	}

	public abstract LoginFlow.LoginProvider getAccountType();

	public abstract String getUsername();

	/** Where in the app the sign-in started, for the log. */
	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** The account the response described, or null before a successful response. */
	public UserAccount getAccount() {
		// Null until the response gave a token or an account.
		if (accessToken == null && meta == null) return null;
		String email = meta != null ? meta.getEmail() : null;
		// The account is named by its email when known, else by the username from the response.
		return new LegacyUserAccount(email != null ? email : responseUsername, accessToken, meta);
	}

	/**
	 * A field of the response this class does not know; the parser is on its value.
	 *
	 * @return true if it was read, false to skip it
	 */
	protected boolean parseField(String name, JsonParser p) throws JsonParseException, IOException {
		return false;
	}

	/** A sign-in that succeeded starts the session with the token and account it returned. */
	@Override
	protected void onResultCode(int resultCode) {
		// Only a success that returned a token starts the session.
		if (isSucceeded() && accessToken != null) {
			UserSession.mixToken(accessToken, getAccount());
		}
	}

	/** A refused sign-in (401) means wrong credentials here, not a session to renew and retry. */
	@Override
	protected boolean supportsRetry() {
		return false;
	}

	@Override
	protected int handleError(ApiRequest request) {
		// Errors go through processError, so subclasses can read the response before the default
		// handling.
		return processError(request);
	}

	/** Handles a failed response; subclasses read what they need from it first. */
	protected int processError(ApiRequest request) {
		return super.handleError(request);
	}

	@Override
	protected ApiRequest.ResponseHandler createResponseHandler() {
		return new ApiRequest.ResponseHandler() {
			@Override
			public int handle(InputStream in, boolean gzipped) throws Exception {
				JsonParser p = JSON.createParser(in);
				try {
					// A response that is not an object is a failure.
					if (p.nextToken() != JsonToken.START_OBJECT) return 2;
					// The loop ends at the top object's closing token. For that, every value must
					// be read to its last token.
					while (p.nextToken() == JsonToken.FIELD_NAME) {
						String name = p.getCurrentName();
						// Moves onto the field's value.
						p.nextToken();
						if ("access_token".equals(name)) {
							accessToken = p.getValueAsString();
						} else if ("username".equals(name)) {
							responseUsername = p.getValueAsString();
						} else if ("account".equals(name) || "user".equals(name)) {
							// fromJson must leave the parser on the account's last token, as
							// parseField must for the fields it reads.
							meta = UserMeta.fromJson(p);
						} else if (!parseField(name, p)) {
							// Skips a whole nested value; a plain value needs nothing more.
							p.skipChildren();
						}
					}
				} finally {
					// Closed even when parsing fails.
					p.close();
				}
				// Success only when a token was received; the account alone is not enough.
				return accessToken != null ? 1 : 2;
			}
		};
	}
}
