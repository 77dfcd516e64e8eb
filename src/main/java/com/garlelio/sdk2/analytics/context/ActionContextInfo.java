package com.garlelio.sdk2.analytics.context;

/**
 * Where in the ui an action was taken: its view and section.
 */
public class ActionContextInfo {

	/**
	 * Either field may be null when no context was found.
	 */
	public final String view;
	public final String section;

	public ActionContextInfo(String view, String section) {
		this.view = view;
		this.section = section;
	}
}
