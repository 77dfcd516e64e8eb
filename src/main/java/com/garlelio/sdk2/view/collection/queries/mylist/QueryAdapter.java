/*
 * Adapts an ItemAdapter to the BasePagedList paging model. Load, refresh and load-more requests go
 * to the ItemAdapter, and its callbacks return through AdapterListener, which sets paging states
 * or errors, or republishes the whole item list. Each publish copies every item the ItemAdapter
 * currently holds and marks the list finished once the adapter is complete. reset builds a fresh
 * ItemAdapter and listener from the same query, sort and view type, after disabling the old
 * listener so late callbacks from the released adapter no longer change this list.
 */
package com.garlelio.sdk2.view.collection.queries.mylist;

import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemText;
import com.garlelio.sdk.item.adapter.ItemAdapter;
import com.garlelio.sdk.item.adapter.ItemAdapterListener;
import com.garlelio.sdk.item.adapter.ItemQuery;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.sdk.util.paging.BasePagedList;
import com.garlelio.sdk.util.paging.PagedList;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter that provides a paged view of a query.
 */
public class QueryAdapter extends BasePagedList<Object> {
    /**
     * Replaced on every reset; the previous instance is disabled first so it ignores its adapter's
     * callbacks.
     */
    private AdapterListener listener;
    private final ItemQuery.ReadOnlyItemQuery query;
    private final ApiPreferences.IntPref sortPreference;
    private final int viewType;
    private ItemAdapter adapter;

    public QueryAdapter(ItemQuery.ReadOnlyItemQuery query, ApiPreferences.IntPref sortPreference, int viewType) {
        // The view type is also passed to the paged-list base class, and kept here so reset can
        // rebuild the ItemAdapter with it.
        super(viewType);
        this.query = query;
        this.sortPreference = sortPreference;
        this.viewType = viewType;
        initAdapter();
    }

    private void initAdapter() {
        listener = new AdapterListener();
        adapter = new ItemAdapter(listener, viewType);
        adapter.setSortPreference(sortPreference);
        // The new adapter's own query is edited to match the given read-only query, so each
        // rebuilt adapter starts from the same filter.
        adapter.getQuery().edit().set(query).commit();
    }

    @Override
    protected void onLoadInitial() {
        adapter.load();
    }

    @Override
    protected void onRefresh() {
        // A refresh runs the same full load as the initial load.
        adapter.load();
    }

    @Override
    protected void onLoadMore() {
        adapter.loadMore();
    }

    protected void notifyChanged() {
        // Only invalidates the ItemAdapter; any republish then comes back through the listener
        // callbacks.
        adapter.invalidate();
    }

    @Override
    public void reset() {
        // The base state is cleared first, then the old listener is muted before its adapter is
        // released, so no callback from the release reaches this list.
        super.reset();
        listener.disable();
        adapter.release();
        initAdapter();
    }

    /**
     * Sets the current items to the paged list.
     */
    private void publishItems() {
        // The full list is copied on every publish. For example, 3 loaded items with isComplete
        // false publish 3 items and leave the list open for loadMore.
        int count = adapter.getCount();
        List<Object> items = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            items.add(adapter.get(i));
        }
        // The list is at its end once the ItemAdapter is complete.
        setLoaded(items, adapter.isComplete());
    }

    public void setEnabled(boolean enabled) {
        adapter.setEnabled(enabled);
    }

    public void setItemsVisible(boolean visible) {
        adapter.setItemsVisible(visible);
    }

    public ItemText getItemText(int position) {
        return adapter.getItemText(position);
    }

    public int indexOf(Item2 item) {
        return adapter.indexOf(item);
    }

    public void removeItem(Item2 item) {
        adapter.remove(item);
    }

    public String getItemId(Item2 item) {
        return adapter.getItemId(item);
    }

    public boolean hasMore2() {
        return adapter.hasMore();
    }

    public ErrorReport getError2() {
        return adapter.getError();
    }

    private class AdapterListener implements ItemAdapterListener {
        private boolean enabled = true;

        private boolean isEnabled() {
            return enabled;
        }

        protected void disable() {
            this.enabled = false;
        }

        @Override
        public void onChanged() {
            if (!isEnabled()) return;
            // Both a data change and an adapter reset return the paged list to its reset state, as
            // resetState in the base class does.
            resetState();
        }

        @Override
        public void onReset(ItemAdapter adapter) {
            if (!isEnabled()) return;
            resetState();
        }

        @Override
        public void onLoadStarted(ItemAdapter adapter) {
            if (!isEnabled()) return;
            setState(PagedList.State.INITIAL_LOADING);
        }

        @Override
        public void onLoaded(ItemAdapter adapter) {
            if (!isEnabled()) return;
            publishItems();
        }

        @Override
        public void onLoadError(ItemAdapter adapter, boolean userTriggered, ErrorReport error) {
            if (!isEnabled()) return;
            // The userTriggered flag is stored as the item's retryable value, and retry runs the
            // initial load again.
            setError(new ErrorStateItem(userTriggered, error) {
                @Override
                public void retry() {
                    load();
                }
            }, PagedList.State.INITIAL_ERROR);
        }

        @Override
        public void onRefreshError(ItemAdapter adapter, boolean userTriggered, ErrorReport error) {
            if (!isEnabled()) return;
            // Retrying a failed refresh calls refresh rather than load.
            setError(new ErrorStateItem(userTriggered, error) {
                @Override
                public void retry() {
                    refresh();
                }
            }, PagedList.State.LOADED_REFRESH_ERROR);
        }

        @Override
        public void onLoadMoreStarted(ItemAdapter adapter) {
            if (!isEnabled()) return;
            setState(PagedList.State.LOADED_APPENDING);
        }

        @Override
        public void onLoadMoreError(ItemAdapter adapter, boolean userTriggered, ErrorReport error) {
            if (!isEnabled()) return;
            // Retrying a failed page calls loadMore, so the items already loaded are kept.
            setError(new ErrorStateItem(userTriggered, error) {
                @Override
                public void retry() {
                    loadMore();
                }
            }, PagedList.State.LOADED_APPEND_ERROR);
        }

        @Override
        public void onItemsLoaded(ItemAdapter adapter, int position) {
            if (!isEnabled()) return;
            publishItems();
        }

        /**
         * Count changes are ignored here; items are published from onLoaded, onItemsLoaded and
         * onItemChanged.
         */
        @Override
        public void onCountChanged(ItemAdapter adapter, int count) {
        }

        @Override
        public void onItemChanged(ItemAdapter adapter, Item2 item, int count) {
            if (!isEnabled()) return;
            // Only a non-negative count republishes the list; a negative value skips it.
            if (count >= 0) {
                // the item has a position in the adapter, so resend the items
                publishItems();
            }
        }

        @Override
        public void onQueryChanged(ItemAdapter adapter, ItemQuery query) {
        }
    }

    /**
     * An item to display the error state in the lists
     */
    public abstract class ErrorStateItem implements PagedList.PagingError {
        private final boolean retryable;
        private final ErrorReport errorReport;

        public ErrorStateItem(boolean retryable, ErrorReport errorReport) {
            this.retryable = retryable;
            this.errorReport = errorReport;
        }

        @Override
        public String getMessage() {
            // Without a report the message is null; with one, it is the report's message or an
            // empty string.
            return errorReport != null ? errorReport.getMessageOrEmpty() : null;
        }

        @Override
        public int getCode() {
            // The code is always 0.
            return 0;
        }
    }
}
