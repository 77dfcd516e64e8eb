/*
 * Fills an EmptyListLayout state with a title and message from string resources, reading the query
 * again from the provider on every callback so the text follows the current list. onEmpty routes
 * to one show* helper. listName and itemTypeName produce the list word and the item-type word that
 * several helpers insert into format strings. onError chooses a connection message from the
 * query's search and state flags.
 */
package com.garlelio.app.list.view.common;

import android.content.Context;
import android.content.res.Resources;

import com.owen.AgainPro.R;
import com.garlelio.sdk.item.adapter.ItemQuery;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.util.android.view.EmptyListLayout;

/**
 * Picks the title and message for an empty list from the current query. The first matching query
 * kind decides, so the order of the checks in onEmpty sets which message wins.
 */
public class EmptyListMessages implements EmptyListLayout.EmptyStateHandler {
	
	/**
	 * Read on every onEmpty and onError call, so the query is never cached here.
	 */
	public interface QueryProvider {
		ItemQuery getQuery();
	}
	
	private final Context context;
	private final Resources resources;

	private final QueryProvider queryProvider;
	
	public EmptyListMessages(Context context, QueryProvider queryProvider) {
		this.context = context;
		// Resources are fetched once at construction and reused by every helper.
		this.resources = context.getResources();
		this.queryProvider = queryProvider;
	}

	@Override
	public void onEmpty(EmptyListLayout.EmptyState state) {
		ItemQuery query = queryProvider.getQuery();
		Resources resources = this.resources;

		// The default list and a query without any state both lead to the pocket text. Any state
		// other than archived falls to the final branch and reuses the search text.
		if (query.isSearch()) {
			showSearchEmpty(state, query, resources);
		} else if (query.hasTag()) {
			showTagEmpty(state, query, resources);
		} else if (query.isShared()) {
			showSharedEmpty(state, query, resources);
		} else if (query.hasContentType()) {
			showContentEmpty(state, query, resources);
		} else if (query.getTopicId() != 0) {
			showTopicEmpty(state, query, resources);
		} else if (query.isDefaultList()) {
			showPocketEmpty(state, query, resources);
		} else if (query.hasFavoriteFilter() && query.isFavorite()) {
			showFavoritesEmpty(state, query, resources);
		} else if (!query.hasState()) {
			showPocketEmpty(state, query, resources);
		} else if (query.getState() == ItemQuery.STATE_ARCHIVED) {
			showArchiveEmpty(state, query, resources);
		} else {
			showSearchEmpty(state, query, resources);
		}
	}
	
	private void showArchiveEmpty( EmptyListLayout.EmptyState state, ItemQuery query, Resources r) {
		// The archive name is capitalized before it is inserted into the shared list title format.
		state.setText(r.getString(R.string.list_empty_list_title, org.apache.commons.lang3.text.WordUtils.capitalize(r.getString(R.string.list_empty_name_archive))),
			r.getString(R.string.list_empty_archive_message));
	}
	
	private void showFavoritesEmpty( EmptyListLayout.EmptyState state, ItemQuery query, Resources r) {
		state.setText(r.getString(R.string.list_empty_list_title, org.apache.commons.lang3.text.WordUtils.capitalize(r.getString(R.string.list_empty_name_favorites))),
			r.getString(R.string.list_empty_favorites_message));
	}

	private void showPocketEmpty(EmptyListLayout.EmptyState state, ItemQuery query, Resources r) {
		state.setText(r.getString(R.string.list_empty_pocket_title), r.getString(R.string.list_message_empty_pocket));
	}

	private void showTopicEmpty(EmptyListLayout.EmptyState state, ItemQuery query, Resources r) {
		// The message is null here, so only a title is given.
		state.setText(r.getString(R.string.list_empty_topic_title), null);
	}

	private void showContentEmpty(EmptyListLayout.EmptyState state, ItemQuery query, Resources r) {
		// Example: content type 2 on an archive query gives a title with the capitalized videos
		// word and a message with the lowercase videos word plus the archive name, which listName
		// capitalizes even though false is passed.
		state.setText(
				r.getString(R.string.list_empty_content_title, itemTypeName(query, true)),
				r.getString(R.string.list_empty_content_message, itemTypeName(query, false), listName(query, false))
		);
	}

	private void showSharedEmpty(EmptyListLayout.EmptyState state, ItemQuery query, Resources r) {
		state.setText(
				r.getString(R.string.list_empty_shared_title),
				r.getString(R.string.list_empty_shared_message, listName(query, false))
		);
	}

	private void showTagEmpty(EmptyListLayout.EmptyState state, ItemQuery query, Resources r) {
		String title;
		String message;
		// The literal "_untagged_" selects the untagged text. equals is called on getTag's result,
		// which must be non-null whenever hasTag is true.
		if (query.getTag().equals("_untagged_")) {
			title = r.getString(R.string.list_empty_untagged_title);
			message = r.getString(R.string.list_empty_untagged_message, listName(query, false));
		} else {
			title = r.getString(R.string.list_empty_tag_title);
			message = r.getString(R.string.list_empty_tag_message, query.getTag(), listName(query, false));
		}
		state.setText(title, message);
	}

	private void showSearchEmpty(EmptyListLayout.EmptyState state, ItemQuery query, Resources r) {
		state.setText(r.getString(R.string.list_empty_search_title), r.getString(R.string.list_empty_no_result_matched));
	}
	
	
	@Override
	public void onError(EmptyListLayout.EmptyState state, boolean retryable, ErrorReport errorReport) {
		ItemQuery query = queryProvider.getQuery();
		// A non-search query gets the generic no-connection text. A search without a state gets
		// the "all" message, and a search with any state gets the archive message.
		state.setText(
				resources.getString(R.string.list_empty_connection_title),
				!query.isSearch() ?
						resources.getString(R.string.dg_api_no_connection) :
						!query.hasState() ?
								resources.getString(R.string.list_empty_connection_message_all) :
								resources.getString(R.string.list_empty_connection_message_archive)
		);
	}

	

	/**
	 * The capitalized argument is forced to true for favorites and archive queries, so only the
	 * plain list name follows the caller's choice.
	 */
	private String listName(ItemQuery query, boolean capitalized) {
		boolean isFavoritesQuery = false;
		boolean isArchiveQuery = false;
		if (query.hasFavoriteFilter()
		&& query.isFavorite()) {
			isFavoritesQuery = true;
			capitalized = true;
		} else if (query.hasState()
		&& query.getState() == ItemQuery.STATE_ARCHIVED) {
			isArchiveQuery = true;
			capitalized = true;
		}
		int textResource = isFavoritesQuery
				? R.string.list_empty_name_favorites
				: isArchiveQuery
						? R.string.list_empty_name_archive
						: R.string.list_empty_name_list;
		return capitalized
				? org.apache.commons.lang3.text.WordUtils.capitalize(context.getString(textResource))
				: context.getString(textResource).toLowerCase();
	}

	/**
	 * The switch covers content types 0 to 3. Any other value leaves textResource at 0.
	 */
	private String itemTypeName(ItemQuery query, boolean capitalized) {
		int textResource = 0;
		switch (query.getContentType()) {
			case 3:
				textResource = R.string.list_empty_name_images;
				break;
			case 2:
				textResource = R.string.list_empty_name_videos;
				break;
			case 1:
				textResource = R.string.list_empty_name_articles;
				break;
			case 0:
				textResource = R.string.list_empty_name_items;
				break;
		}
		return capitalized
				? org.apache.commons.lang3.text.WordUtils.capitalize(context.getString(textResource))
				: resources.getString(textResource).toLowerCase();
	}

}
