package com.garlelio.sdk2.api.net;

/**
 * The session requests are made in: the user, the client and the user's tokens.
 */
public class ApiSession {

	private final Object user;
	private final ApiClientInfo config;
	private final Object tokens;

	/**
	 * Nothing is checked, and the getters return exactly what was passed in.
	 */
	public ApiSession(Object user, ApiClientInfo config, Object tokens) {
		this.user = user;
		this.config = config;
		this.tokens = tokens;
	}

	public Object getUser() {
		return user;
	}

	public ApiClientInfo getConfig() {
		return config;
	}

	public Object getTokens() {
		return tokens;
	}
}
