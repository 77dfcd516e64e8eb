/*
 * Base for item share actions: it always passes true as ItemAction's third flag and keeps the
 * SharedItem2 for subclasses.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.SharedItem2;

/**
 * Generic base class for social actions
 */
public abstract class ShareItemAction extends ItemAction {

	protected SharedItem2 shareItem;

	protected ShareItemAction(String actionName, SharedItem2 shareItem, Item2 item, boolean shouldNormalizeItem, UiContext view) {
		super(actionName, item, true, shouldNormalizeItem, view);
		// shareItem must be non-null, since its share id is read before the field is set.
		json.put("share_id", shareItem.getShareId());
		this.shareItem = shareItem;
	}
}
