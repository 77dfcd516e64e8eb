/*
 * Shows a list that mixes Item2 rows and feed item rows, each with a divider below it.
 * getItemViewType picks the type, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder casts the item to the type that holder expects. getDecoration returns the
 * divider registered for the row's view type.
 */
package com.garlelio.sdk2.view.collection.queries.mylist.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.garlelio.app.list.view.cell.layout.BaseCellLayout;
import com.garlelio.app.list.view.cell.layout.WideCellLayout;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk2.view.collection.adapter.ItemDecorator.Decoration;
import com.garlelio.sdk2.view.model.feedItem.card.FeedItemView;
import com.garlelio.sdk2.view.model.feedItem.card.FeedItemRowView;

public class MyListAdapter extends LinearAdapter {

    private final BaseCellLayout cellRenderer;

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FEED_ITEM = 2;

    /**
     * Keyed by view type; each of the two types gets its own DividerDecoration instance.
     */
    private SparseArray<Decoration> decorations = new SparseArray<>();

    public MyListAdapter(Context context) {
        super(context);

        decorations.put(TYPE_ITEM, new DividerDecoration());
        decorations.put(TYPE_FEED_ITEM, new DividerDecoration());

        // The return value of addCell is kept so every Item2 row is bound with this same cell
        // layout.
        cellRenderer = addCell(new WideCellLayout(context.getResources(), null));
    }

    @Override
    public int getItemViewType(Object object, int position) {
        // Every object that is not an Item2 is treated as a feed item, so onBindViewHolder will
        // later cast it to FeedItem.
        return object instanceof Item2 ? TYPE_ITEM : TYPE_FEED_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new MyListItemHolder(parent, this);
        } else if (viewType == TYPE_FEED_ITEM) {
            return new FeedItemHolder(parent);
        } else {
            // Only reachable for a type that getItemViewType never returns.
            throw new RuntimeException("unknown type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item, int position) {
        if (holder instanceof MyListItemHolder) {
            ((MyListItemHolder) holder).bind(((Item2) item), cellRenderer, position);
        } else if (holder instanceof FeedItemHolder) {
            ((FeedItemHolder) holder).bind(((FeedItem) item), position);
        } else {
            throw new RuntimeException("unknown holder "+holder+" at "+position+" with "+item);
        }
    }

    @Override
    public Decoration getDecoration(int position, int viewType) {
        // Returns null for any view type that has no registered decoration.
        return decorations.get(viewType);
    }

    private class FeedItemHolder extends RecyclerView.ViewHolder {
        private final FeedItemRowView feedItemView;

        public FeedItemHolder(ViewGroup parent) {
            super(new FeedItemRowView(parent.getContext()));
            this.feedItemView = (FeedItemRowView) itemView;
        }

        public void bind(FeedItem item, int position) {
            // The adapter itself supplies the UI context before bind fills the row, and the
            // adapter's item state is applied only after bind has run.
            feedItemView.setUiContextBuilder(MyListAdapter.this);
            feedItemView.bind(item, position, FeedItemView.BindCallback.FEED);
            MyListAdapter.this.updateItemState(feedItemView, item);
        }
    }
}
