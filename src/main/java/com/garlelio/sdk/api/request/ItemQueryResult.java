package com.garlelio.sdk.api.request;

import com.garlelio.sdk.item.ItemList;
import com.garlelio.sdk.item.adapter.ItemQuery;

/**
 * Items the server answered for a query.
 */
public interface ItemQueryResult {

	/** Waits for the answer; null if the request failed. */
	ItemList getItems();

	/** Whether the server has more items for the query; null before the answer. */
	Boolean hasMore();

	/**
	 * The query the items were asked for, read-only.
	 */
	ItemQuery.ReadOnlyItemQuery getQuery();
}
