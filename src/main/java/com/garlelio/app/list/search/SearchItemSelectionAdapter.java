/*
 * Bridges EmptySearchView selection callbacks into an Rx stream: each recent search the user picks
 * is pushed as onNext on the wrapped emitter, reaching subscribers of the observable behind it.
 */
package com.garlelio.app.list.search;

import io.reactivex.ObservableEmitter;

import com.garlelio.app.list.view.EmptySearchView;
import com.garlelio.sdk.search.SearchQuery;

final class SearchItemSelectionAdapter implements EmptySearchView.OnSearchSelectedListener {

    private final ObservableEmitter delegate;

    private SearchItemSelectionAdapter(ObservableEmitter delegate) {
        this.delegate = delegate;
    }

    static EmptySearchView.OnSearchSelectedListener create(ObservableEmitter delegate) {
        return new SearchItemSelectionAdapter(delegate);
    }

    @Override
    public void onItemSelected(SearchQuery item) {
        delegate.onNext(item);
    }
}
