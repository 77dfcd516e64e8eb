/*
 * Records that an item was loaded, always under the name loaded_item, and can note how much of it
 * loaded in cxt_action_detail; it reports update type 1 and changes nothing through the editor.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.data.edit.DataEditor;
import com.garlelio.sdk.item.Item2;

public class LoadedItemAction extends ItemAction {

	public LoadedItemAction(com.garlelio.sdk.api.action.LoadedItemAction.DetailLevel level, int collectionType, Item2 item, String referrerId, UiContext view) {
		super(getTypeName(collectionType), item, false, false, view);
		// Only the Item2 constructor records a referrer; the id-based constructor sets none.
		setReferrerId(referrerId);
		
		setDetail(level);
	}
	
	public LoadedItemAction(DetailLevel level, int collectionType, String itemId, UiContext view) {
		super(getTypeName(collectionType), itemId, false, false, view);
		setDetail(level);
	}
	
	private void setDetail(DetailLevel level) {
        // A null level leaves cxt_action_detail unset; FIRST_VISUAL stores visual and FULL stores
        // full.
        if (level == null) return;
		String detail = null;
		switch (level) {
			case FIRST_VISUAL:
				detail = "visual";
				break;
			case FULL:
				detail = "full";
				break;
		}
		if (detail != null) json.put("cxt_action_detail", detail);
	}

    /**
     * The collection type currently does not change the name.
     */
	public static String getTypeName(int collectionType) {
        return "loaded_item";
	}

	@Override
	protected int getUpdateType() {
		return 1;
	}

	@Override
	public void applyTo(DataEditor editor) {

	}

	public enum DetailLevel {
		FIRST_VISUAL,
		FULL
	}
}
