/*
 * Drives the recommendations panel: a header text and a RecyclerView of fixed-size item cards
 * whose taps come back as typed events. The constructor binds both views from a root and, when the
 * list exists, attaches an ItemAdapter and a spacing decoration. bind() pushes feed data into
 * them, and itemClicks() exposes the adapter's event stream. Tapping a card yields OpenEvent and
 * tapping its save control yields SaveEvent, each carrying the item and its adapter position at
 * tap time.
 */
package com.garlelio.app.instantreader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

/**
 * Binds an {@link ItemFeedData} into a header and an item list, skipping whichever of the two
 * views is absent.
 */
class ItemFeedBinding {

    /**
     * The shared base lets card taps and save taps travel in one stream and be split again with
     * ofType.
     */
    abstract static class ItemEvent {}

    /**
     * Emitted for a tap on a whole card; position is the adapter position read at tap time.
     */
    static class OpenEvent extends ItemEvent {
        final ReaderItem item;
        final int position;

        OpenEvent(ReaderItem item, int position) {
            this.item = item;
            this.position = position;
        }
    }

    /**
     * Emitted for a tap on a card's save control, with the same fields as OpenEvent.
     */
    static class SaveEvent extends ItemEvent {
        final ReaderItem item;
        final int position;

        SaveEvent(ReaderItem item, int position) {
            this.item = item;
            this.position = position;
        }
    }

    static class ItemView extends android.support.v7.widget.LinearLayoutCompat {

        @BindView(R.id.title) TextView title;
        @BindView(R.id.host) TextView host;
        @BindView(R.id.image) ImageView image;
        @BindView(R.id.save_button) View save;

        public ItemView(Context context) {
            this(context, null);
        }

        public ItemView(Context context, AttributeSet attrs) {
            // The default style attribute applies theme styling. The layout is inflated into this
            // view itself before ButterKnife looks up its children.
            super(context, attrs, R.attr.itemFeedItemViewStyle);
            inflate(getContext(), R.layout.view_article_recommendations_item, this);
            ButterKnife.bind(this);
        }

        public void bind(ReaderItem item) {
            // Clearing the image first keeps a reused card from showing the previous item's
            // picture while Picasso loads the new one.
            image.setImageDrawable(null);
            Picasso.with(getContext()).load(item.getImageUrl()).into(image);
            title.setText(item.getTitle());
            host.setText(item.getHost());
        }
    }

    /**
     * Keeps the view under its concrete type, so bindItemHolder can call ItemView.bind without
     * another cast.
     */
    private static class ItemViewHolder<V extends View> extends RecyclerView.ViewHolder {
        private final V view;

        public ItemViewHolder(V v) {
            super(v);
            view = v;
        }

        public V getView() {
            return view;
        }
    }

    private static class ItemAdapter extends RecyclerView.Adapter {

        private final io.reactivex.subjects.Subject<ItemEvent> itemClicks = io.reactivex.subjects.PublishSubject.create();
        /**
         * Starts empty, so getItemCount returns 0 before any data arrives.
         */
        private List<ReaderItem> items = Collections.emptyList();

        void setItems(List<ReaderItem> items) {
            // The list is stored as given and the whole data set is redrawn, not just the changed
            // rows.
            this.items = items;
            notifyDataSetChanged();
        }

        io.reactivex.Observable<ItemEvent> clicks() {
            return itemClicks;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public ItemViewHolder<ItemView> createItemHolder(ViewGroup parent, int viewType) {
            ItemView view = new ItemView(parent.getContext());
            Resources r = parent.getResources();
            // Each card gets a fixed width and height from dimension resources.
            view.setLayoutParams(
                    new RecyclerView.LayoutParams(
                            r.getDimensionPixelSize(R.dimen.instant_article_recommended_item_width),
                            r.getDimensionPixelSize(R.dimen.instant_article_recommended_item_height)
                    ));
            ItemViewHolder<ItemView> holder = new ItemViewHolder<>(view);
            // The position is read at click time because a holder is reused for other items.
            // NO_POSITION, returned while the holder has no current adapter position, is filtered
            // out so items.get never receives it.
            com.jakewharton.rxbinding2.view.RxView.clicks(view)
                    .map(ignored -> holder.getAdapterPosition())
                    .filter(pos -> pos != RecyclerView.NO_POSITION)
                    .map(pos -> new OpenEvent(items.get(pos), pos))
                    .subscribe(itemClicks);
            // Save taps go into the same subject as card taps and are told apart only by event
            // type.
            com.jakewharton.rxbinding2.view.RxView.clicks(view.save)
                    .map(ignored -> holder.getAdapterPosition())
                    .filter(pos -> pos != RecyclerView.NO_POSITION)
                    .map(pos -> new SaveEvent(items.get(pos), pos))
                    .subscribe(itemClicks);

            return holder;
        }

        public void bindItemHolder(ItemViewHolder<ItemView> holder, int position) {
            ReaderItem item = items.get(position);
            holder.getView().bind(item);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * The cast holds because onCreateViewHolder only ever builds ItemViewHolder<ItemView>.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            //noinspection unchecked
            bindItemHolder((ItemViewHolder<ItemView>) holder, position);
        }
    }

    @BindView(R.id.header) TextView header;
    @BindView(R.id.items) RecyclerView items;
    private final ItemAdapter adapter;

    ItemFeedBinding(View source) {
        ButterKnife.bind(this, source);
        // Without a list view no adapter is created and adapter stays null.
        if (items != null) {
            adapter = new ItemAdapter();
            items.setAdapter(adapter);
            int spacing = source.getResources()
                    .getDimensionPixelOffset(R.dimen.instant_article_recommended_item_spacing);
            items.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Every card except the first gets spacing on its left, so gaps appear only
                    // between cards. With a spacing of 8px and three cards, positions 1 and 2 each
                    // get 8px and position 0 gets none.
                    int position = parent.getChildAdapterPosition(view);
                    if (position != 0) {
                        outRect.left = spacing;
                    }
                }
            });
        } else {
            adapter = null;
        }
    }

    void bind(ItemFeedData data) {
        bindHeader(data);
        bindItems(data);
    }

    private void bindHeader(ItemFeedData data) {
        if (header != null) {
            header.setText(data.title);
        }
    }

    private void bindItems(ItemFeedData data) {
        if (items != null) {
            adapter.setItems(data.items);
        }
    }

    /**
     * Returns the adapter's PublishSubject, so subscribers see only taps made after they
     * subscribe.
     */
    io.reactivex.Observable<ItemEvent> itemClicks() {
        return adapter.clicks();
    }
}
