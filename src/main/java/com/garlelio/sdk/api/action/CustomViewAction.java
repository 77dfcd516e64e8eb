/*
 * Records a view the caller names, as a tracked action with flag true, update type 0 and no editor
 * change.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.data.edit.DataEditor;

public class CustomViewAction extends TrackedAction {

	public CustomViewAction(String viewName, UiContext view) {
		super(viewName, true, view);
	}

	@Override
	protected int getUpdateType() {
		return 0;
	}

	@Override
	public void applyTo(DataEditor editor) {
	}
}
