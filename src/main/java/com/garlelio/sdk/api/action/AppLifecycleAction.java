/*
 * Tracks the app opening or closing; the flag picks which of the two action names is sent.
 */
package com.garlelio.sdk.api.action;

/**
 * Action for opening/closing of the app.
 */
public class AppLifecycleAction extends BaseAction {
	public static final String OPENED = "opened_app";
	public static final String CLOSED = "closed_app";

	public AppLifecycleAction(boolean opened, UiContext context) {
		super(opened ? OPENED : CLOSED, context);
	}
}
