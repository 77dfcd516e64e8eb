/*
 * Shows a vertical list of annotation rows, one AnnotationView per row. Each bind pushes the row's
 * annotation, item, expanded state and divider style into a recycled view, and wires a tap that
 * opens the reader at that annotation; rows get no list decoration.
 */
package com.garlelio.sdk2.view.collection.queries.mylist.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.garlelio.app.list.AnnotationRow;
import com.garlelio.app.reader.InternalReaderActivity;
import com.garlelio.app.reader.annotation.AnnotationView;
import com.garlelio.sdk2.view.collection.adapter.CollectionAdapter;

public class AnnotationAdapter extends LinearAdapter {
    private final Context context;

    public AnnotationAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getItemViewType(Object model, int position) {
        // Every row shares one view type, so every holder comes from onCreateViewHolder with an
        // AnnotationView cell.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AnnotationView cell = new AnnotationView(context);
        // Full width, with the height driven by the cell's own content.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object model, int position) {
        AnnotationView cell = (AnnotationView) holder.itemView;
        AnnotationRow data = (AnnotationRow) model;
        cell.bind(data.annotation, data.item);
        // Expanded state is set both ways on each bind because a recycled view may still hold the
        // previous row's state.
        if (data.expanded) {
            cell.expand();
        } else {
            cell.collapse();
        }
        switch (data.divider) {
            case INSIDE_ITEM:
                cell.setDivider(AnnotationView.DividerStyle.PADDED);
                break;

            case BETWEEN_ITEMS:
                cell.setDivider(AnnotationView.DividerStyle.FULL_WIDTH_DARKER);
                break;
        }

        // The listener captures this row's item and annotation and replaces any listener left from
        // a previous bind.
        cell.setOnClickListener(v -> InternalReaderActivity.open(context, data.item, data.annotation));
    }

    @Override
    public CollectionAdapter.Decoration getDecoration(int position, int viewType) {
        // Null means annotation rows get no offsets and no drawing.
        return null;
    }
}
