/*
 * Hosts one MyListView at a time, built from an owned ItemQuery, a sort preference and a view
 * type, and discards and recreates it when the query or sort changes. Nothing is built until start
 * sets the ready flag, so setters called earlier only store state for the first build. Each new
 * list gets a refresh handle that starts an API sync and mirrors sync progress on the refresh
 * indicator. The bulk-edit facade forwards selection calls to whichever list is current and
 * reattaches its selection listener after every rebuild.
 */
package com.garlelio.sdk2.view.collection.queries.mylist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garlelio.app.list.ItemSelectionHost;
import com.garlelio.app.list.view.common.CellAssets;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.SyncState;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.adapter.ItemQuery;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.view.list.DataListView;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.view.ResizeDetectFrameLayout;
import com.garlelio.util.json.JsonUtil;

/**
 * List view for the user's saves that rebuilds its list when the query, sort or view type changes.
 *
 * It handles syncing on refresh and bulk editing.
 */
public class PocketView2 extends ResizeDetectFrameLayout implements CellAssets {

    /**
     * Owned for the view's whole life; the change listener registered in initialize turns every
     * reported change into a rebuildList call.
     */
    private final ItemQuery query = ItemQuery.Factory.create();
    /**
     * One instance outlives every rebuilt list, so callers holding it from getBulkEditableAdapter
     * keep working after the list is replaced.
     */
    private final BulkEditAdapter bulkEditAdapter = new BulkEditAdapter();
    /**
     * Remembered so that each newly built list is given the same enabled state as the one it
     * replaces.
     */
    private boolean adapterEnabled;
    private MyListView listView;
    private ChangeListener touchListener2;
    /**
     * Read from the listMode preference at construction; toggleViewType flips it between 0 and 1,
     * and rebuilds pass it to the new list.
     */
    private int viewType;
    private ApiPreferences.IntPref sortPreference;
    /**
     * Gates rebuildList, so query or sort changes made before start do not create a list.
     */
    private boolean ready;

    public PocketView2(Context context) {
        super(context);
        initialize(null);
    }

    public PocketView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public PocketView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs);
    }

    public PocketView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(attrs);
    }

    private void initialize(AttributeSet attributeSet) {
        viewType = ApiPreferences.listMode.get();

        query.addOnChangeListener(new ItemQuery.OnChangeListener() {
            @Override
            public void onQueryChanged(ItemQuery query) {
                rebuildList();
            }
        });
    }

    /**
     * Removes the current list and creates a new one with the current query, sort, and viewType
     */
    private void rebuildList() {
        // Before start, a rebuild is skipped; the stored query, sort and view type are used by the
        // first rebuild that start triggers.
        if (!ready) return;

        if (listView != null) {
            removeView(listView);
            // The old list is removed from the layout and released before a replacement is
            // created, so only one list is attached at a time.
            listView.release();
            listView = null;
        }

        listView = new MyListView(getContext(), query.toReadOnly(), sortPreference, viewType);
        listView.setAdapterEnabled(adapterEnabled);
        // Every rebuilt list gets its own AdapterCallbacks, and each of those registers a new sync
        // listener with Api.
        listView.addRefreshHandle(new AdapterCallbacks(listView));
        addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The new list starts without the selection listener, so the one stored on the bulk-edit
        // facade is applied to it again.
        bulkEditAdapter.reapplyListener();
    }

    public ItemQuery getQuery() {
        return query;
    }

    public void setAdapterEnabled(boolean enabled) {
        adapterEnabled = enabled;
        updateVisibility();
        if (listView != null) {
            listView.setAdapterEnabled(enabled);
        }
    }

    private void updateVisibility() {
        // Visibility follows only the enabled flag. rebuildList does not call this, so a new list
        // keeps its default visibility until setAdapterEnabled runs again.
        ViewMargins.setVisible(adapterEnabled, new View[]{listView});
    }

    /**
     * Show/Hide the refresh indicator
     */
    public void setRefreshing(boolean refreshing) {
        if (listView != null) {
            listView.setRefreshing(refreshing);
        }
    }

    /**
     * ready is set first so the rebuildList below goes ahead. Passing false does not disable the
     * list; it keeps whatever enabled state was set before.
     */
    public void start(boolean adapterEnabled) {
        this.ready = true;
        if (adapterEnabled) {
            setAdapterEnabled(true);
        }
        rebuildList();
    }

    public ItemSelectionHost getBulkEditableAdapter() {
        return bulkEditAdapter;
    }

    public void setSortPreference(ApiPreferences.IntPref sort) {
        // Setting an equal preference again returns early, so it causes no rebuild.
        if (JsonUtil.isEqual(sort, sortPreference)) {
            return;
        }

        sortPreference = sort;
        rebuildList();
    }

    public int getViewType() {
        return listView.getViewType();
    }

    public void toggleViewType() {
        // Flips between the two types: 0 becomes 1, and 1 or any other value becomes 0. The
        // preference is written before the list is updated.
        int viewType = this.viewType == 0 ? 1 : 0;
        ApiPreferences.listMode.set(viewType);
        setViewType(viewType);
    }

    public void restoreViewType() {
        setViewType(ApiPreferences.listMode.get());
    }

    private void setViewType(int viewType) {
        this.viewType = viewType;
        // Changes the type on the existing list without a rebuild, while the stored field keeps
        // later rebuilds on the same type.
        listView.setViewType(viewType);
    }

    public int getCount() {
        return listView != null ? listView.getItemCount() : 0;
    }

    @Override
    public void setOnViewGroupTouchedListener(ChangeListener listener) {
        touchListener2 = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Notifies on each new gesture, at ACTION_DOWN, before the children handle it. It returns
        // the default result and never claims the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && touchListener2 != null) {
            touchListener2.onChanged();
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setQuery(ItemQuery query) {
        // Goes through an edit and commit on the owned query, so the change listener set in
        // initialize can rebuild the list with the new values.
        getQuery().edit().set(query).commit();
    }

    /**
     * Stops loading data
     */
    public void pause() {
        if (listView != null) {
            // Only cancels loading; the list stays attached and can load again later.
            listView.cancelLoading();
        }
    }

    /**
     * Releases the current list.
     */
    public void release() {
        if (listView != null) {
            // The list is released but the field keeps pointing at it.
            listView.release();
        }
    }

    private class AdapterCallbacks extends DataListView.RefreshHandle {

        private final SyncState.SyncListenerAdapter trackingListener = new SyncState.SyncListenerAdapter() {
            @Override
            public void onSyncStarted() {
                setRefreshing(true);
            }

            @Override
            public void onSyncStopped() {
                setRefreshing(false);
            }
        };

        private AdapterCallbacks(DataListView listView) {
            super(listView);
            // Registered once per rebuilt list, so each list built so far has its own listener
            // driving setRefreshing.
            Api.addListener(trackingListener);
        }

        @Override
        public void onUpdate() {
            // A pull to refresh asks for sync level 2 when the query needs a full sync, and level
            // 1 otherwise.
            Api.syncWithLevel(query.requiresFullSync() ? 2 : 1);
        }
    }

    private class BulkEditAdapter implements ItemSelectionHost {
        private SelectionListener listener;

        private void checkStarted() {
            // Always throws. It is reached only when no list exists yet, which means start has not
            // run.
            throw new RuntimeException("not expected. the view should be started before this is invoked.");
        }

        @Override
        public void toggleSelection(Item2 item) {
            if (listView != null) {
                listView.getBulkEditing().toggleSelection(item);
            } else {
                checkStarted();
            }
        }

        @Override
        public UiContext createUiContext(UiTrigger trigger, Item2 item) {
            if (listView != null) {
                return listView.getBulkEditing().createUiContext(trigger, item);
            } else {
                checkStarted();
                return null;
            }
        }

        @Override
        public void setSelectionMode(boolean enabled) {
            // Before start this does nothing, unlike toggleSelection, which throws.
            if (listView != null) {
                listView.getBulkEditing().setSelectionMode(enabled);
            }
        }

        @Override
        public ItemQuery.ReadOnlyItemQuery getQuery2() {
            if (listView != null) {
                return listView.getBulkEditing().getQuery2();
            } else {
                // Before start, callers still get the owned query in read-only form.
                return query.toReadOnly();
            }
        }

        @Override
        public void setSelectionListener(SelectionListener listener) {
            // Stored even while no list exists, so reapplyListener can attach it once start builds
            // one.
            this.listener = listener;
            if (listView != null) {
                listView.getBulkEditing().setSelectionListener(listener);
            }
        }

        /**
         * Reapplies the selection listener to the current list.
         */
        void reapplyListener() {
            if (listener != null) {
                setSelectionListener(listener);
            }
        }
    }
}
