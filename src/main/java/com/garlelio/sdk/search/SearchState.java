package com.garlelio.sdk.search;

/**
 * The search a screen shows, kept across its restarts.
 */
public class SearchState extends SearchQuery {

	/**
	 * Inherits equals and hashCode, so it can be compared directly with a plain SearchQuery.
	 */
	public SearchState(String text, SearchFilter filter) {
		super(text, filter);
	}
}
