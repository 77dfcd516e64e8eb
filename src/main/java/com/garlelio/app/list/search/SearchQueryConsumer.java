package com.garlelio.app.list.search;

import a.a.d.e_2;

import com.garlelio.sdk.search.SearchQuery;

/**
 * Writes each emitted query back into the view. Values that are not SearchQuery fail the cast.
 */
final class SearchQueryConsumer implements e_2 {

    private final SearchContract.SearchContractView view;

    private SearchQueryConsumer(SearchContract.SearchContractView view) {
        this.view = view;
    }

    static e_2 create(SearchContract.SearchContractView view) {
        return new SearchQueryConsumer(view);
    }

    @Override
    public void a(Object value) {
        view.setQuery((SearchQuery) value);
    }
}
