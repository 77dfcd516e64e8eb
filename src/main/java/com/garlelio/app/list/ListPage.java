/*
 * Receives the query of a page's list view each time that page becomes current.
 */
package com.garlelio.app.list;

import com.garlelio.sdk.item.adapter.ItemQuery;

@FunctionalInterface
public interface ListPage {
    void accept(ItemQuery unprocessedQuery);
}
