/*
 * Fetches a page of items for a read-only query from the get endpoint and exposes the parsed list
 * and the paging flag. buildRequest turns each set query field into a parameter or flag. The
 * response handler parses the stream with ItemsParser and passes the list to the callback, and
 * onResultCode and onCrash clear the stored list. getItems calls awaitResult before reading the
 * field.
 */
package com.garlelio.sdk.api.request;

import com.garlelio.app.App;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.item.ItemList;
import com.garlelio.sdk.item.adapter.ItemQuery.ReadOnlyItemQuery;

import java.io.InputStream;

public class ItemQueryTask extends PooledApiTask implements ItemQueryResult {

	public interface ItemsCallback {
		public void onItemsLoaded(ItemList savedItemsOut);
	}

	private ItemList items;
	private final ItemsCallback callback;
	private final ReadOnlyItemQuery query;
	protected Boolean hasMore;

	public ItemQueryTask(ReadOnlyItemQuery query, ItemsCallback callback) {
		super(3, 2);
		this.callback = callback;
		this.query = query;
	}

	@Override
	protected ApiRequest buildRequest() {
		boolean getItem = query.getItemMode() != null && query.getItemMode() == 1 && query.getItemId() != null && query.getItemId() != null;
		ApiRequest req = new ApiRequest(ApiEndpoints.ApiUrls.getUrl, true);

		App.getItemFields();
		req.addFlag("positions");
		req.addFlag("authors");
		req.addFlag("images");
		req.addFlag("videos");
		req.addFlag("tags");
		req.addFlag("shares");
		req.addIntParam("attribution", 2);
		req.addFlag("posts");
		req.addFlag("annotations");
		req.addParam("meta", "1");

		if (query.getOffset() != null) req.addParam("offset", query.getOffset()+"");
		if (query.getCount() != null) req.addParam("count", query.getCount()+"");
		req.addParam("state", query.getStateParam());
		if (query.getFavorite() != null) req.addParam("favorite", query.getFavorite() ? "1" : "0");
		req.addParam("sort", query.getSortParam());
		if (query.getTag() != null) req.addParam("tag", query.getTag());
		if (query.getSearch() != null) {
			String search = query.getSearch();
			// Search text is limited to 100 characters
			if (search.length() > 100) search = search.substring(0, 100);
			req.addParam("search", search);
		}
		// A content type of 0 is treated like no content type and sends no parameter.
		if (query.getContentType() != null && query.getContentType() != 0) {
			req.addParam("contentType", query.getContentTypeParam());
		}
		if (query.isShared()) {
			req.addFlag("shared");
		}
		if (query.hasAnnotations()) {
			req.addFlag("hasAnnotations");
		}
		if (getItem) req.addParam("item", query.getItemId());

		req.addParam("cxt_search_type", query.getSearchTypeParam());

		return req;
	}

	@Override
	protected ApiRequest.ResponseHandler createResponseHandler() {
		return new ApiRequest.ResponseHandler() {
			@Override
			public int handle(InputStream in, boolean cache) throws Exception {
				// A task cancelled before the body is read returns 3 without parsing, so items and
				// hasMore stay unset.
				if (isCancelled()) return 3;

				ItemsParser psr = new ItemsParser(in, true);
				int result = psr.parse();

				items = psr.getItems();
				hasMore = psr.hasMore();

				if (callback != null) {
					// The callback receives the parsed list itself, so clearing the field in
					// onResultCode or onCrash does not take back a list already handed over.
					callback.onItemsLoaded(items);
				}

				if (result != 4) {
					return 2;
				} else {
					return 1;
				}
			}
		};
	}

	@Override
	protected void onResultCode(int result) {
		// Any code other than 3 drops the parsed list, and getItems then returns null.
		boolean success = result == 3;

		if (!success) {
			items = null;
		}

	}

	@Override
	public ItemList getItems() {
		awaitResult();
		return items;
	}

	/**
	 * Does not wait; returns null until the handler has parsed a response.
	 */
	@Override
	public Boolean hasMore() { return hasMore; }

	@Override
	protected void onCrash() {
		items=null;
	}

	@Override
	public ReadOnlyItemQuery getQuery() { return query; }

}
