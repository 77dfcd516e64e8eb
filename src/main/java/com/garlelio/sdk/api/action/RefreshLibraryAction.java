/*
 * Records a library refresh whose item_id field holds the rsc argument; it reports update type 1
 * and applyTo changes nothing.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.data.edit.DataEditor;

public class RefreshLibraryAction extends TrackedAction {

	public RefreshLibraryAction(String rsc, UiContext view) {
		super("refresh_library", true, view);
		json.put("item_id", rsc);
	}

	@Override
	protected int getUpdateType() {
		return 1;
	}

	@Override
	public void applyTo(DataEditor editor) {

	}
}
