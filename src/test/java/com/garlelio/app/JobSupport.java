package com.garlelio.app;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import com.garlelio.sdk.api.request.LoginRequest;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.user.user.LegacyUserAccount;

/** What the job tests share: the server stand-in, a signed-up user, waiting on the app's threads. */
public final class JobSupport {

	private JobSupport() {
	}

	/** Starts the server stand-in on a free port and points the app's server setting at it, as StartApp does. */
	public static ApiServer startServer() throws IOException {
		ApiServer server = new ApiServer(0).start();
		ApiPreferences.apiServer.set(2);
		ApiPreferences.localApiServer.set(server.getBaseUrl());
		return server;
	}

	/** Signs a new user up through the app's own sign-up request. */
	public static void signUp(String email) {
		LoginRequest request = LoginRequest.create(email, "secret1", "Ann", "Reader", 1, null);
		request.executeNow();
		assertTrue("signed in: " + request.getStatusCode() + " " + (request.getError() != null ? request.getError().getSummary() : ""), UserSession.isLoggedIn());
	}

	/**
	 * Starts a session for the user as a successful sign-in does (UserSession.mixToken), for jobs
	 * that keep to the device and whose test needs no server.
	 */
	public static void signInLocally(String email) {
		UserSession.mixToken("token-" + email, new LegacyUserAccount(email, "token-" + email, null));
		assertTrue("signed in", UserSession.isLoggedIn());
	}

	/** Runs the main looper until the condition holds or five seconds have passed. */
	public static boolean await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return condition.getAsBoolean();
	}
}
