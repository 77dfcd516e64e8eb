/*
 * BasicListAdapter variant that draws Item2 rows with thumbnail layouts, using the same inset rule
 * as its parent; feed and View rows pass to the parent unchanged.
 */
package com.garlelio.sdk2.view.collection.queries.mylist.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;

import com.garlelio.app.list.view.cell.layout.BaseCellLayout;
import com.garlelio.app.list.view.cell.layout.ThumbnailCellLayout;
import com.garlelio.app.list.view.cell.layout.ThumbnailInsetCellLayout;
import com.garlelio.sdk.item.Item2;

public class CellAdapter extends BasicListAdapter {

    /**
     * These shadow the parent's private fields; the parent's standard and inset layouts stay
     * registered too, so all four are rebound with the binder.
     */
    private final BaseCellLayout primaryCell;
    private final BaseCellLayout secondaryCell;

    public CellAdapter(Context context) {
        super(context);
        Resources resources = context.getResources();
        primaryCell = addCell(new ThumbnailCellLayout(resources, null));
        secondaryCell = addCell(new ThumbnailInsetCellLayout(resources, null));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object model, int position) {
        // Item rows must be handled here because the parent's bind would use its own layouts.
        if (holder instanceof MyListItemHolder) {
            Item2 item = (Item2) model;
            BaseCellLayout layout = item.isInsetStyle() || item.prefersInset(false) ?
                    secondaryCell : primaryCell;
            ((MyListItemHolder) holder).bind(item, layout, position);
        } else {
            super.onBindViewHolder(holder, model, position);
        }

    }

}
