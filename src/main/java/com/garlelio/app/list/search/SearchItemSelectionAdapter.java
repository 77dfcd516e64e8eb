package com.garlelio.app.list.search;

import a.a.g_2;

import com.garlelio.app.list.view.EmptySearchView;
import com.garlelio.sdk.search.SearchQuery;

/**
 * Forwards each recent search picked in EmptySearchView to the delegate unchanged.
 */
final class SearchItemSelectionAdapter implements EmptySearchView.OnSearchSelectedListener {

    private final g_2 delegate;

    private SearchItemSelectionAdapter(g_2 delegate) {
        this.delegate = delegate;
    }

    static EmptySearchView.OnSearchSelectedListener create(g_2 delegate) {
        return new SearchItemSelectionAdapter(delegate);
    }

    @Override
    public void onItemSelected(SearchQuery item) {
        delegate.a(item);
    }
}
