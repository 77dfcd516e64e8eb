package com.garlelio.sdk.item.adapter;

import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.util.ErrorReport;

/**
 * What an {@link ItemAdapter} reports, always on the main thread.
 */
public interface ItemAdapterListener {

	/** The items changed in a way that needs a new load. */
	void onChanged();

	/**
	 * Called from release; no load results are reported after it.
	 */
	void onReset(ItemAdapter adapter);

	void onLoadStarted(ItemAdapter adapter);

	void onLoaded(ItemAdapter adapter);

	/**
	 * ItemAdapter passes false for userTriggered.
	 */
	void onLoadError(ItemAdapter adapter, boolean userTriggered, ErrorReport error);

	void onRefreshError(ItemAdapter adapter, boolean userTriggered, ErrorReport error);

	void onLoadMoreStarted(ItemAdapter adapter);

	/**
	 * ItemAdapter passes false for userTriggered.
	 */
	void onLoadMoreError(ItemAdapter adapter, boolean userTriggered, ErrorReport error);

	/** A further page was added, starting at position. */
	void onItemsLoaded(ItemAdapter adapter, int position);

	/**
	 * The count is 0 while items are hidden, whatever is loaded.
	 */
	void onCountChanged(ItemAdapter adapter, int count);

	/**
	 * @param count the new number of items, or -1 if it did not change
	 */
	void onItemChanged(ItemAdapter adapter, Item2 item, int count);

	void onQueryChanged(ItemAdapter adapter, ItemQuery query);
}
