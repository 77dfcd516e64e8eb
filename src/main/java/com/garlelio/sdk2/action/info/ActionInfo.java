package com.garlelio.sdk2.action.info;

import com.garlelio.sdk2.api.model.Model;

/**
 * What an action from the ui is about and where it was taken.
 */
public class ActionInfo {

	/** The view it was taken in ("cxt_view"). */
	public final String location;
	/**
	 * The section within that view. It is null when no context was found.
	 */
	public final String section;
	public final Model target;

	public ActionInfo(String location, String section, Model target) {
		this.location = location;
		this.section = section;
		this.target = target;
	}
}
