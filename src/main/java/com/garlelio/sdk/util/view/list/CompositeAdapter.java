package com.garlelio.sdk.util.view.list;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.garlelio.util.json.MathUtils;

import java.util.ArrayList;

/**
 * Allows multiple adapters to be used as one. Useful for including headers/footers in a list while
 * still using a standard adapter for the content.
 */
public class CompositeAdapter extends RecyclerView.Adapter {

    /**
     * Order matters: headers, then content, then footers. Composite positions are counted across
     * the children in this order.
     */
    private final ArrayList<RecyclerView.Adapter> adapters = new ArrayList<>();
    private final SparseArray<RecyclerView.Adapter> viewTypeAdapters = new SparseArray<>();
    /**
     * Field initializers run before the constructor body, so the list is still empty here and this
     * is always 0.
     */
    private final int headerIndex = adapters.size();
    private final int contentIndex;
    private final int footerIndex;
    private RecyclerView.Adapter notifyingAdapter;
    private boolean syncing;

    public CompositeAdapter(RecyclerView.Adapter content) {
        adapters.add(new ItemListAdapter());
        // These slots are fixed from here on. setContentAdapter replaces the content slot rather
        // than inserting, so the indexes stay valid.
        contentIndex = adapters.size();
        adapters.add(content);
        footerIndex = adapters.size();
        adapters.add(new ItemListAdapter());

        // Listening to itself lets a change announced on the composite be pushed down to every
        // child.
        addSyncObserver();

        for (RecyclerView.Adapter adapter : adapters) {
            observeAdapter(adapter);
        }
    }

    public CompositeAdapter() {
        this(new EmptyAdapter());
    }

    /**
     * Ensure we reflect any change to our main adapter
     */
    private void addSyncObserver() {
        registerAdapterDataObserver(new DataChangeObserver() {
            @Override
            public void onDataChanged() {
                syncOtherAdapters();
            }
        });
    }

    private void observeAdapter(final RecyclerView.Adapter adapter) {
        adapter.registerAdapterDataObserver(new DataChangeObserver() {
            @Override
            public void onDataChanged() {
                // Ignore child notifications caused by a sync, and ignore a second child while one
                // change is being forwarded. Otherwise one change would bounce between the
                // composite and its children.
                if ( syncing) return;
                if (notifyingAdapter != null) return;

                // Set this so that the adapter that notified is skipped when syncOtherAdapters runs
                notifyingAdapter = adapter;

                // This reaches syncOtherAdapters through the sync observer, which skips the child
                // that started it.
                notifyDataSetChanged();

                notifyingAdapter = null;
            }
        });
    }

    // Adapters are flat, so pass the data changes to the other adapters
    private void syncOtherAdapters() {
        if (syncing) return; // Stop cyclical callbacks
        // Set before notifying the children, because their notifications come back into
        // observeAdapter's callbacks synchronously.
        syncing = true;
        for (RecyclerView.Adapter adapter : adapters) {
            if (notifyingAdapter != adapter)
                adapter.notifyDataSetChanged();
        }
        syncing = false;
    }

    public void setContentAdapter(RecyclerView.Adapter contentAdapter) {
        // use EmptyAdapter instead of null avoid extra null checks elsewhere
        if (contentAdapter == null) contentAdapter = new EmptyAdapter();
        // Observe before swapping in, so changes from the new content reach the composite.
        observeAdapter(contentAdapter);
        adapters.set(contentIndex, contentAdapter);
        notifyDataSetChanged();
    }

    /**
     * Adds a header as the first item in the list. Views that are added first will appear above
     * views that are added later (i.e. first-added header will be at top).
     * @param view A view to add to the top of the list.
     * @return A ViewItem which can be used to remove items from here
     */
    public ItemListAdapter.ViewItem addHeader(View view) {
        return addItem(view, headerIndex, true);
    }

    /**
     * Like addHeader, but puts the header at the top of the list.
     * @param view A view to add to the top of the list.
     * @return A ViewItem which can be used to remove items from here
     */
    public ItemListAdapter.ViewItem prependHeader(View view) {
        // bottom=false puts the view ahead of every header already added.
        return addItem(view, headerIndex, false);
    }

    /**
     * @return A ViewItem which can be used to remove items from here
     */
    public ItemListAdapter.ViewItem addFooter(View view) {
        return addItem(view, footerIndex, true);
    }

    private ItemListAdapter.ViewItem addItem(View view, int adapterIndex, boolean bottom) {
        return ((ItemListAdapter) adapters.get(adapterIndex)).addItem(view, bottom);
    }

    @Override
    public int getItemViewType(int index) {
        AdapterPosition pos = findEntry(index);
        int viewType = pos.adapter.getItemViewType(pos.position);
        // onCreateViewHolder only receives the type, so remember which child produced it. Headers
        // and footers both report -1, which works because any ItemListAdapter builds the same
        // holder.
        viewTypeAdapters.put(viewType, pos.adapter);
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Relies on getItemViewType having been asked for this type first, as RecyclerView does
        // before creating a holder.
        RecyclerView.Adapter adapter = viewTypeAdapters.get(viewType);
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        AdapterPosition pos = findEntry(index);
        pos.adapter.onBindViewHolder(viewHolder, pos.position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    @Override
    public long getItemId(int index) {
        AdapterPosition pos = findEntry(index);
        return pos.adapter.getItemId(pos.position);
    }

    /**
     * Find the adapter and internal index for a composite index
     * eg. if we have 2 headers and 100 items, a
     * compositeIndex=51 would get adapter=content and position=49 (assuming position is 0 indexed)
     * @param index Index in the flattened view
     * @return AdapterPosition coordinates, or null if the index is out of range.
     */
    private AdapterPosition findEntry(int index) {

        // Empty children are skipped, so an index never lands in them. With 1 footer, 2 headers
        // and 100 items, index 102 maps to the footer at position 0. An index below 0 or at or
        // past the total returns null.
        int endOfLastWindow = 0;

        for (RecyclerView.Adapter adapter : adapters) {
            if (adapter.getItemCount() == 0) continue; // skip

            int startOfCurrentWindow = endOfLastWindow;
            int endOfCurrentWindow = endOfLastWindow + adapter.getItemCount() - 1; // the last item in the adapter

            if (index >= startOfCurrentWindow && index <= endOfCurrentWindow) {
                AdapterPosition pos = new AdapterPosition();
                pos.adapter = adapter;
                pos.position = index - startOfCurrentWindow;
                return pos;
            }

            // Go to next range
            endOfLastWindow = endOfCurrentWindow + 1;
        }

        return null;
    }

    /**
     * Get the start and end indexes of a given adapter. Spares the caller from needing to
     * worry about header/footer counts.
     * @param adapter Adapter of which to find the range
     * @param out Pre-allocated range object. Will write the output range to these start/end vals,
     *    or -1 for both if the adapter isn't part of this one.
     */
    public void getRangeOf(RecyclerView.Adapter adapter, MathUtils out) {
        // An empty child gets end = start - 1. For example, with no headers the range is start 0,
        // end -1. With 2 headers and 100 items the content range is 2..101.
        int count = 0;
        for (RecyclerView.Adapter current : adapters) {
            if (current == adapter) {
                out.start = count;
                out.end = count + current.getItemCount() - 1;
                return;
            }
            count += current.getItemCount();
        }
        out.start = -1;
        out.end = -1;
    }

    /**
     * Get the start and end range of the content in this adapter.
     * @param out Pre-allocated range object. Will write the output range to these start/end vals.
     */
    public void getContentRange(MathUtils out) {
        getRangeOf(adapters.get(contentIndex), out);
    }

    public DataListAdapter getContentAdapter() {
        RecyclerView.Adapter adapter = adapters.get(contentIndex);
        // Returns null whenever the content is not a DataListAdapter, including the EmptyAdapter
        // put in place of a null content.
        if (adapter != null && adapter instanceof DataListAdapter)
            return (DataListAdapter) adapter;
        return null;
    }

    /**
     * Translates a composite data index to a content data index.
     * @return The index in the content adapter, or -1 if the composite index isn't inside the
     *    content adapter bounds.
     */
    public int getContentPosition(int compositeIndex) {
        AdapterPosition ap = findEntry(compositeIndex);
        // Header positions, footer positions and out-of-range indexes all give -1.
        if (ap == null || ap.adapter != adapters.get(contentIndex)) return -1;
        return ap.position;
    }

    private class AdapterPosition {
        public RecyclerView.Adapter adapter;
        public int position;
    }

    /**
     * An adapter with no items
     */
    private static class EmptyAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return 0;
        }

        /**
         * Never reached, since a count of 0 means no position ever maps to this adapter.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {}
    }

}
