/*
 * Adapts a PagedList to a RecyclerView, optionally showing only the items a Filter accepts, and
 * hands view types, holder creation and binding to a ViewModeler. A private SourceObserver is
 * registered on the source in the constructor. On every source change it refilters, tells the
 * RecyclerView to redraw, and turns the paging state, emptiness and error into StateListener
 * callbacks. Those callbacks fire only when one of the three changes, while setStateListener
 * replays the current state at once. Positions index the filtered list when a filter is set and
 * the source directly otherwise.
 */
package com.garlelio.sdk.util.view.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garlelio.app.AppMode;
import com.garlelio.app.list.view.cell.ListStateBase;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.sdk.util.paging.PagedList;

import java.util.ArrayList;
import java.util.List;

public class DataListAdapter<T> extends RecyclerView.Adapter {

    /**
     * The observed source; every count, item lookup and load request goes through it.
     */
    private final PagedList<T> dataSource;

    private ViewModeler<T> viewModeler;
    /**
     * Null means no filter is set, so positions map straight onto dataSource.
     */
    private List<T> filteredItems;
    private Filter<T> filter;
    private ItemBoundListener<T> itemBoundListener;

    public DataListAdapter(PagedList<T> dataSource) {
        this(dataSource, null);
    }

    public DataListAdapter(PagedList<T> dataSource, ViewModeler<T> viewModeler) {
        this.dataSource = dataSource;
        this.viewModeler = viewModeler;

        // sourceObserver is already built here because field initializers run before the
        // constructor body. Seeding it records the current state, emptiness and error so later
        // changes compare against them; no listener is set yet, so nothing is reported.
        sourceObserver.update();
        this.dataSource.addListener(sourceObserver);

        // Only an empty source with no pending error starts loading; a source that already has
        // items or an error is left for load more or retry().
        if (this.dataSource.size() == 0 && this.dataSource.getError() == null) {
            this.dataSource.load();
        }
    }

    public void setModeler(ViewModeler<T> modeler) {
        viewModeler = modeler;
        // Redrawing makes the RecyclerView ask the new modeler again for view types and bindings.
        notifyDataSetChanged();
    }

    public void setFilter(Filter<T> filter) {
        this.filter = filter;
        // The filtered list is rebuilt at once; passing null drops filtering so every source item
        // shows.
        applyFilter();
    }

    public void setItemBoundListener(ItemBoundListener<T> itemBoundListener) {
        this.itemBoundListener = itemBoundListener;
    }

    /**
     * Scans the whole source in order and reuses one list between calls. For example, source [a,
     * b, c] with a filter accepting b and c gives [b, c], so position 0 resolves to b.
     */
    private void applyFilter() {
        if (filter != null) {
            if (filteredItems == null) {
                filteredItems = new ArrayList<>();
            }
            filteredItems.clear();
            int count = dataSource.size();
            T item;
            for (int i = 0; i < count; i++) {
                if (filter.accept(item = dataSource.get(i))) {
                    filteredItems.add(item);
                }
            }
        } else {
            filteredItems = null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Throws if no modeler has been set, so rendering fails loudly rather than on a null
        // modeler.
        checkModeler();
        T item = getItem(position);
        return viewModeler.getItemViewType(item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        checkModeler();
        return viewModeler.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        checkModeler();
        T item = getItem(position);
        viewModeler.bindViewHolder(holder, item, position);
        if (itemBoundListener != null) {
            itemBoundListener.onBind(holder.itemView, item, position);
        }
    }

    private void checkModeler() {
        if (viewModeler == null) {
            throw new RuntimeException("You must set a ViewModeler in the constructor or with " +
                    "setModeler() before rendering this adapter.");
        }
    }

    @Override
    public int getItemCount() {
        // With a filter this is the accepted count, which can be 0 even when the source has items.
        return filteredItems != null ? filteredItems.size() : dataSource.size();
    }

    /**
     * Attempt to append the next page. Nothing happens while the source is in an initial or
     * append error state.
     */
    public void loadMore() {
        // Appending goes ahead when there is no error, or when the error belongs to another state
        // such as LOADED_REFRESH_ERROR. Errors in INITIAL_ERROR or LOADED_APPEND_ERROR must be
        // cleared through retry() first.
        if (dataSource.getError() == null || (
                dataSource.getState() != PagedList.State.INITIAL_ERROR &&
                        dataSource.getState() != PagedList.State.LOADED_APPEND_ERROR)) {

            // An internal-mode preference can stop every page after the first.
            if (AppMode.isInternal() && ApiPreferences.dcfigListOnePage.get()) {
                return; // Internal builds can block loading more.
            }

            dataSource.loadMore();
        }
    }

    public void setStateListener(StateListener stateListener) {
        // Replays the last recorded state straight away so a new listener starts in sync; a null
        // listener is allowed because notifyState returns early.
        this.stateListener = stateListener;
        sourceObserver.notifyState();
    }

    /**
     * A pending error retries its own failed request; with no error a fresh load is started
     * instead.
     */
    public void retry() {
        if (dataSource.getError() != null) {
            dataSource.getError().retry();
        } else {
            dataSource.load();
        }
    }

    public void cancelLoading() {
        dataSource.refresh();
    }

    public T getItem(int position) {
        // Out-of-range positions such as -1 or getItemCount() give null instead of throwing.
        if (position >= 0 && position < getItemCount()) {
            return filteredItems != null ? filteredItems.get(position) : dataSource.get(position);
        } else {
            return null;
        }
    }

    public boolean isAtEnd() {
        return dataSource.isAtEnd();
    }

    /** 0 until the first page has loaded, 1 from then on (also while appending or refreshing). */
    public int getState() {
        // Maps the source state to two phases, so callers can tell a first load from later
        // activity.
        switch (dataSource.getState()) {
            case INITIAL:
            case INITIAL_LOADING:
            case INITIAL_ERROR:
                return 0;
            default:
                return 1;
        }
    }

    public void stopListening() {
        // After this, source changes neither refilter nor redraw, and no state callbacks fire.
        dataSource.removeListener(sourceObserver);
    }

    public interface Filter<T> {
        boolean accept(T item);
    }

    public interface ViewModeler<T> {
        /**
         * Get the type of the view that should represent the given item
         */
        int getItemViewType(T item, int position);
        RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType);

        /**
         * Bind data to the view
         */
        void bindViewHolder(RecyclerView.ViewHolder holder, T item, int position);
    }

    /**
     * Observes changes on the data source, translating them into events for the adapter
     */
    private class SourceObserver implements PagedList.Listener {

        /**
         * Built once per detected change, so a replay through notifyState passes the same report
         * again.
         */
        private ErrorReport lastErrorReport;
        private PagedList.PagingError lastErrorInfo;
        /**
         * Starts null, so the first update() always counts as a change.
         */
        private PagedList.State state;
        private boolean wasEmpty;

        @Override
        public void onChanged() {
            // Refiltering has to come first so the redraw and update() see counts from the new
            // source contents.
            applyFilter();
            notifyDataSetChanged();
            update();
        }

        @Override
        public void onStateChanged(PagedList.State state) {
            // Handled like onChanged, since a state change can also change the items and the
            // emptiness.
            applyFilter();
            notifyDataSetChanged();
            update();
        }

        private void update() {
            // Uses the filtered count, so a filter that rejects every item counts as empty.
            boolean isEmpty = getItemCount() == 0;
            PagedList.State state = dataSource.getState();
            // The source error is kept only in the three error states; in any other state null is
            // recorded even if getError() still returns something.
            PagedList.PagingError error = (
                state == PagedList.State.INITIAL_ERROR || state == PagedList.State.LOADED_APPEND_ERROR ||
                        state == PagedList.State.LOADED_REFRESH_ERROR
            ) ? dataSource.getError() : null;

            // Errors are compared by reference, so a new error object in the same state is still
            // reported.
            if (this.state != state ||
                    wasEmpty != isEmpty ||
                    lastErrorInfo != error) {

                wasEmpty = isEmpty;
                this.state = state;
                lastErrorInfo = error;
                lastErrorReport = toErrorReport(error);

                notifyState();
            }
        }

        private ErrorReport toErrorReport(PagedList.PagingError error) {
            if (error != null) {
                // The report takes -1 as its first argument, the error message, and the error code
                // as a string.
                return new ErrorReport(-1, error.getMessage(), String.valueOf(error.getCode()));
            } else {
                return null;
            }
        }

        private void notifyState() {
            if (stateListener == null) {
                return;
            }
            // INITIAL has no case, so nothing is reported before loading begins.
            switch (state) {
                case INITIAL_LOADING:
                    stateListener.onLoading();
                    break;
                case LOADED:
                    // A finished load with no visible items, including when everything is filtered
                    // out, is reported as empty.
                    if (getItemCount() > 0) {
                        stateListener.onLoaded();
                    } else {
                        stateListener.onEmpty();
                    }
                    break;
                case INITIAL_ERROR:
                    // onError receives false as its first argument on this path.
                    stateListener.onError(false, lastErrorReport);
                    break;
                case LOADED_REFRESHING:
                    stateListener.onRefreshing();
                    break;
                case LOADED_REFRESH_ERROR:
                    stateListener.onRefreshError(lastErrorReport);
                    break;
                case LOADED_APPENDING:
                    stateListener.onAppending();
                    break;
                case LOADED_APPEND_ERROR:
                    stateListener.onAppendError(lastErrorReport);
                    break;
            }
        }
    }

    public interface ItemBoundListener<T> {
        void onBind(View view, T item, int position);
    }

    /**
     * Adds append and refresh events to the base list-state callbacks.
     */
    public interface StateListener extends ListStateBase {

        /**
         * When the adapter attempts to load another page of data an error occurred
         */
        void onAppendError(ErrorReport info);

        void onRefreshError(ErrorReport info);

        void onAppending();

        void onRefreshing();
    }

    /**
     * Declared after the constructors, but field initializers still run before any constructor
     * body, so the constructor can use it.
     */
    private final SourceObserver sourceObserver = new SourceObserver();
    private StateListener stateListener;
}
