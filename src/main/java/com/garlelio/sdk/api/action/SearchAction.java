/*
 * Records a search by copying the query's parameters into the action JSON, adding the optional
 * ones only when set, along with the result count; no UiContext is passed.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.item.adapter.ItemQuery;

public class SearchAction extends BaseAction {

	public SearchAction(ItemQuery.ReadOnlyItemQuery query, int resultsCount) {
		super("search", null);
		
		json.put("state", query.getStateParam()); 
		if(query.isShared() == true) {
			json.put("shared", 1);
		}
		// A content type of 0 is treated like null and leaves contentType out.
		if(query.getContentType() != null && query.getContentType() != 0) {
			json.put("contentType", query.getContentTypeParam());
		}
		if(query.getFavorite() != null) {
			json.put("favorite", query.getFavorite() == true ? "1" : "0");
		}
		json.put("sort", query.getSortParam());
		if(query.getTag() != null) {
			json.put("tag", query.getTag());
		}
		if(query.getSearch() != null) {
			String search = query.getSearch();
			// Search text is capped at 100 characters, so a 150-character query is stored as its
			// first 100.
			if(search.length() > 100) {
				search = search.substring(0, 100);
			}
			json.put("search", search);
		}
		json.put("resultsCnt", resultsCount);
	}
}
