package com.garlelio.app.list.search;

import a.a.d.e_2;

/**
 * Selects the emitted tab in the view. Values must be Integer or the cast fails.
 */
final class TabIndexConsumer implements e_2 {

    private final SearchContract.SearchContractView view;

    private TabIndexConsumer(SearchContract.SearchContractView view) {
        this.view = view;
    }

    static e_2 create(SearchContract.SearchContractView view) {
        return new TabIndexConsumer(view);
    }

    @Override
    public void a(Object value) {
        view.selectTab((Integer) value);
    }

}
