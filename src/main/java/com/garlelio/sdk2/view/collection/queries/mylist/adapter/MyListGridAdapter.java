package com.garlelio.sdk2.view.collection.queries.mylist.adapter;

import android.content.Context;

/**
 * A PocketAdapter with span sizes from PocketAdapter::getSpanCountForWidth; the other flags are passed
 * through unchanged.
 */
public class MyListGridAdapter extends PocketAdapter {

    public MyListGridAdapter(
            Context context,
            int availableWidth,
            int cellWidth) {
        super(context, PocketAdapter::getSpanCountForWidth, availableWidth, false, cellWidth, true);
    }
}
