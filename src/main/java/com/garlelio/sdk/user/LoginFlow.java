package com.garlelio.sdk.user;

/**
 * How a user signs in.
 */
public class LoginFlow {

	/** The account a sign-in uses. */
	public enum LoginProvider {
		/** Email or username and password. */
		POCKET,
		/**
		 * Signs in with an account held by that service rather than a password.
		 */
		FIREFOX,
		GOOGLE
	}
}
