/*
 * Consumer that writes each incoming SearchQuery into the view's search box; the presenter
 * attaches it with doOnNext to queries picked from the list, and a value of another type fails the
 * cast.
 */
package com.garlelio.app.list.search;

import io.reactivex.functions.Consumer;

import com.garlelio.sdk.search.SearchQuery;

final class SearchQueryConsumer implements Consumer {

    private final SearchContract.SearchContractView view;

    private SearchQueryConsumer(SearchContract.SearchContractView view) {
        this.view = view;
    }

    static Consumer create(SearchContract.SearchContractView view) {
        return new SearchQueryConsumer(view);
    }

    @Override
    public void accept(Object value) {
        view.setQuery((SearchQuery) value);
    }
}
