package com.garlelio.sdk.notification.push;

import android.content.Context;

import com.garlelio.sdk.api.action.UiTrigger;

/**
 * A push messaging service the server can wake the app through.
 */
public abstract class PushProvider {

	/**
	 * Passed to register, which reports through it whether the token reached the server.
	 */
	public interface RegisterCallback {
		/**
		 * @param message why it failed, or null
		 */
		void onResult(boolean success, String message);
	}

	/** Gets a push token from the service and registers it with the server. */
	public abstract void register(Context context, RegisterCallback callback, UiTrigger trigger);

	/** Sends the token held to the server again. */
	public abstract void sendRegistrationToServer(Context context, UiTrigger trigger);
}
