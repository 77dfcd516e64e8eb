/*
 * Consumer that forwards each tab index from the view back to selectTab; a value that is not an
 * Integer fails the cast.
 */
package com.garlelio.app.list.search;

import io.reactivex.functions.Consumer;

final class TabIndexConsumer implements Consumer {

    private final SearchContract.SearchContractView view;

    private TabIndexConsumer(SearchContract.SearchContractView view) {
        this.view = view;
    }

    static Consumer create(SearchContract.SearchContractView view) {
        return new TabIndexConsumer(view);
    }

    @Override
    public void accept(Object value) {
        view.selectTab((Integer) value);
    }

}
