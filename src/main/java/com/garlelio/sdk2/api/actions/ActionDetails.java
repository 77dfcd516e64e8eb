package com.garlelio.sdk2.api.actions;

/**
 * The label and value an engagement event reports.
 */
public class ActionDetails {

	/**
	 * Both label and value may be null; TrackingParams passes null for them when there is no
	 * context.
	 */
	public final String label;
	public final String value;

	public ActionDetails(String label, String value) {
		this.label = label;
		this.value = value;
	}
}
