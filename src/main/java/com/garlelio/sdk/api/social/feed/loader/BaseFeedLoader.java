/*
 * Loads one page of a social feed from an endpoint. Each element of the response's "feed" array
 * becomes a FeedItem, the page is sorted by sort id and, on success, its items are resolved
 * against locally stored items. Subclasses supply the endpoint and action number, and may add
 * request parameters through configureRequest.
 */
package com.garlelio.sdk.api.social.feed.loader;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.util.paging.ApiPageLoader;
import com.garlelio.sdk.util.paging.PageLoader;
import com.garlelio.util.json.JsonComparator;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * Loads a social feed from the api and parses its feed items
 */
public abstract class BaseFeedLoader extends ApiPageLoader<FeedItem> {

	private final FeedItemResolver itemResolver = new FeedItemResolver();

	public BaseFeedLoader(String endpoint, int apiAction) {
		super(endpoint, apiAction);
	}

	@Override
	public PageLoader.PageResult<FeedItem> loadPage(String cursor, int pageSize) {
		// The parent loader sends the request and calls parseItems and onItemsParsed, so the items
		// here are already parsed and sorted.
		PageLoader.PageResult<FeedItem> result = super.loadPage(cursor, pageSize);

		if (result.isSuccess()) {
			// Resolve the loaded items against locally known items
			List<FeedItem> items = itemResolver.resolveAll(result.getItems());
			// Only the item list changes; success, page info, end flag and error info are passed
			// through from the original result.
			return new PageLoader.PageResult<FeedItem>() {
				@Override
				public boolean isSuccess() {
					return result.isSuccess();
				}

				@Override
				public PageLoader.PageInfo getPageInfo() {
					return result.getPageInfo();
				}

				@Override
				public List<FeedItem> getItems() {
					return items;
				}

				@Override
				public boolean isAtEnd() {
					return result.isAtEnd();
				}

				@Override
				public PageLoader.ErrorInfo getErrorInfo() {
					return result.getErrorInfo();
				}
			};
		}
		return result;
	}

	@Override
	protected void configureRequest(ApiRequest request) {
	}

	@Override
	protected void parseItems(List<FeedItem> items, InputStream responseStream) throws Exception {
		ObjectNode node = (ObjectNode) JsonComparator.getObjectMapper().readTree(responseStream);
		JsonNode feedNode = node.get("feed");
		// A missing or non-array "feed" field leaves the page empty rather than failing.
		if (feedNode instanceof ArrayNode) {
			for (JsonNode itemNode : (ArrayNode) feedNode) {
				items.add(new FeedItem((ObjectNode) itemNode));
			}
		}
	}

	@Override
	protected void onItemsParsed(List<FeedItem> items) {
		// Sorts ascending by sort id, so items with sort ids 7 and 3 end up in the order 3, 7.
		Collections.sort(items, (a, b) -> Integer.signum(a.getSortId() - b.getSortId()));
	}
}
