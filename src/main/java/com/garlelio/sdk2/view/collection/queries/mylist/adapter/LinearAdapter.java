package com.garlelio.sdk2.view.collection.queries.mylist.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Base class for {@link com.garlelio.sdk2.view.collection.queries.mylist.MyListView} adapters that use a linear layout
 */
public abstract class LinearAdapter extends BaseMyListAdapter {

    public LinearAdapter(Context context) {
        super();
        configureRecyclerView(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public boolean isGrid() {
        return false;
    }
}
