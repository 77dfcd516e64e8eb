/*
 * Linear adapter that mixes three kinds of rows: Item2 models as list items, FeedItem models as
 * feed rows, and plain Views hosted in a frame. getItemViewType maps each model class to a type
 * number, onCreateViewHolder builds the matching holder, and onBindViewHolder dispatches on the
 * holder class. Items choose between a standard and an inset cell layout, both registered through
 * addCell so they are rebound with the shared binder. Decorations are looked up by view type.
 */
package com.garlelio.sdk2.view.collection.queries.mylist.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.garlelio.app.list.view.cell.layout.BaseCellLayout;
import com.garlelio.app.list.view.cell.layout.InsetCellLayout;
import com.garlelio.app.list.view.cell.layout.StandardCellLayout;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk2.view.collection.adapter.CollectionAdapter;
import com.garlelio.sdk2.view.model.feedItem.card.FeedItemView;
import com.garlelio.sdk2.view.model.feedItem.card.FeedItemRowView;

public class BasicListAdapter extends LinearAdapter {
    /**
     * Keyed by view type: 1 gets dividers and 2 gets a width cap; 3 has no entry.
     */
    private SparseArray<CollectionAdapter.Decoration> decorations = new SparseArray<>();
    private final BaseCellLayout primaryCell;
    private final BaseCellLayout secondaryCell;

    public BasicListAdapter(Context context) {
        super(context);
        decorations.put(1, new DividerDecoration());
        decorations.put(2, new MaxWidthDecoration());
        Resources resources = context.getResources();
        // addCell registers and returns the layout, so these fields and the shared cell list hold
        // the same instances.
        primaryCell = addCell(new StandardCellLayout(resources, null));
        secondaryCell = addCell(new InsetCellLayout(resources, null));

    }

    @Override
    public int getItemViewType(Object model, int position) {
        // A model that matches more than one check takes the first; any other model, null
        // included, throws.
        if (model instanceof Item2) {
            return 1;
        } else if (model instanceof FeedItem) {
            return 2;
        } else if (model instanceof View) {
            return 3;
        } else {
            throw new RuntimeException("unsupported model " + model + " at " + position);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type numbers must match getItemViewType; any other number throws.
        if (viewType == 1) {
            return new MyListItemHolder(parent, this);
        } else if (viewType == 2) {
            return new FeedItemHolder(parent);
        } else if (viewType == 3) {
            return new FrameHolder(parent);
        } else {
            throw new RuntimeException("unknown type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object model, int position) {
        if (holder instanceof MyListItemHolder) {
            Item2 item = (Item2) model;
            // The inset layout is used when the item is inset styled or prefersInset(false)
            // returns true; otherwise the standard one.
            BaseCellLayout layout = item.isInsetStyle() || item.prefersInset(false) ?
                    secondaryCell : primaryCell;
            ((MyListItemHolder) holder).bind(item, layout, position);
        } else if (holder instanceof FeedItemHolder) {
            ((FeedItemHolder) holder).bind((FeedItem) model, position);
        } else if (holder instanceof FrameHolder) {
            ((FrameHolder) holder).setContent(((View) model));
        } else {
            throw new RuntimeException("unknown holder " + holder + " at " + position + " with " + model);
        }
    }

    @Override
    public CollectionAdapter.Decoration getDecoration(int position, int viewType) {
        // SparseArray.get returns null for type 3, which leaves View rows undecorated.
        return decorations.get(viewType);
    }

    /**
     * Feed rows use FeedItemRowView cells; bind makes this adapter the UiContext builder, so
     * actions carry the context from create.
     */
    private class FeedItemHolder extends RecyclerView.ViewHolder {
        private final FeedItemRowView feedCell;

        public FeedItemHolder(ViewGroup parent) {
            super(new FeedItemRowView(parent.getContext()));
            feedCell = (FeedItemRowView) this.itemView;
        }

        public void bind(FeedItem itemModel, int position) {
            feedCell.setUiContextBuilder(BasicListAdapter.this);
            feedCell.bind(itemModel, position, FeedItemView.BindCallback.FEED);
            // Runs after bind, so enabled and available reflect bulk editing and the pressed flag.
            updateItemState(feedCell, itemModel);
        }
    }
}
