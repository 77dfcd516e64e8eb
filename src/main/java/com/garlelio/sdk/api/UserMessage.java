/*
 * Describes a server message dialog: its ids, texts and button handlers, passed along as a
 * Parcelable.
 */
package com.garlelio.sdk.api;

import android.os.Parcelable;

import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.util.ActivityHost;

/**
 * A message from the server shown to the user in a dialog, with one or two buttons.
 */
public abstract class UserMessage implements Parcelable {

	/**
	 * Follows Log2.enabled, so message logging is on exactly when Log2 debugging is.
	 */
	public static final boolean DEBUG = Log2.enabled;

	public static void log(String text) {
		// Every line is written under the "UserMessage" tag.
		Log2.debug("UserMessage", text);
	}

	public abstract int getMessageId();

	/** The button the user pressed, for the events sent about it. */
	public abstract int getButtonId();

	public abstract CharSequence getTitle();

	public abstract CharSequence getMessage();

	public abstract CharSequence getPositiveButtonText();

	/** Null for a message with one button. */
	public abstract String getNegativeButtonText();

	public abstract void onPositiveClick(ActivityHost activity);

	public abstract void onNegativeClick(ActivityHost activity);
}
