/*
 * Sets or clears an item's favorite flag on commit and records the change in the log along with
 * the favorites count.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.item.Item2;

public class FavoriteAction extends ItemAction {

	public static final String FAVORITE = "favorite";
	public static final String UNFAVORITE = "unfavorite";

	private final boolean favorite;

	public FavoriteAction(boolean favorite, Item2 item, UiContext uiContext) {
		super(favorite ? FAVORITE : UNFAVORITE, item, true, false, uiContext);
		this.favorite = favorite;
	}

	@Override
	protected int resultCode() {
		if (item != null) {
			item.setFavorite(favorite);
			return 4;
		} else {
			// We don't have an item to track the changes against
			return 3;
		}
	}

	@Override
	public void recordTo(ActionLog log) {
		String u = resolveUniqueId(log);
		if (Item2.isValid(u)) {
			log.recordFavorite(favorite, u);
		} else if (favorite) {
			Item2 item = resolveItem();
			item.setFavorite(true);
			log.recordItem(item, true);
		}
		log.increment("favorites", favorite ? +1 : -1);
	}
}
