package com.garlelio.sdk.api.action;

import com.garlelio.sdk.db.task.ActionLog;

/** Base for actions that record nothing to the action log. */
public abstract class BaseAction extends TrackedAction {

	/**
	 * Does not affect feeds, always returns code 1 and records nothing.
	 */
	protected BaseAction(String action, UiContext uiContext) {
		super(action, false, uiContext);
	}

	@Override
	protected int resultCode() {
		return 1;
	}

	@Override
	public void recordTo(ActionLog log) { }
}
