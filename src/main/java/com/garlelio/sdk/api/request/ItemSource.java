/*
 * Exposes an item list, a read-only item query, a boxed Boolean flag that may be null, and an
 * error report.
 */
package com.garlelio.sdk.api.request;

import com.garlelio.sdk.item.ItemList;
import com.garlelio.sdk.item.adapter.ItemQuery;
import com.garlelio.sdk.util.ErrorReport;

public interface ItemSource {

	ItemList getItem();

	ItemQuery.ReadOnlyItemQuery getItemQuery();

	Boolean getFlag();

	ErrorReport getErrorReport();

}
