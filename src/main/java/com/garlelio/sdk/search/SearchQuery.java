package com.garlelio.sdk.search;

import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.user.user.UserFeature;

/**
 * Search text and the filter it is narrowed by.
 */
public class SearchQuery {

	private final String text;
	private final SearchFilter filter;

	public SearchQuery(String text, SearchFilter filter) {
		// Text and filter are never null after construction, which equals and hashCode rely on.
		this.text = text != null ? text : "";
		this.filter = filter != null ? filter : SearchFilter.NONE;
	}

	public String getText() {
		return text;
	}

	public SearchFilter getFilter() {
		return filter;
	}

	/**
	 * Results come newest first unless the account has premium search, which orders them by
	 * relevance.
	 */
	public boolean isRecentSort() {
		// A logged-out user always gets the recent sort. The account status is read only when
		// logged in.
		return !UserSession.isLoggedIn() || !UserSession.getAccountStatus().hasFeature(UserFeature.SEARCH);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SearchQuery)) return false;
		SearchQuery q = (SearchQuery) o;
		// A query equals a SearchState with the same text and filter, because the check is
		// instanceof SearchQuery.
		return text.equals(q.text) && filter.equals(q.filter);
	}

	@Override
	public int hashCode() {
		return text.hashCode() * 31 + filter.hashCode();
	}
}
