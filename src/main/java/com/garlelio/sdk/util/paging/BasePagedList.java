package com.garlelio.sdk.util.paging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements some of the base functions of the PagedList interface but is intentionally abstract
 * and lightweight; subclasses do the actual loading.
 */
public abstract class BasePagedList<T> implements PagedList<T> {

    private PagingError error;

    private boolean atEnd;
    private State state = State.INITIAL;
    private final List<T> items = new ArrayList<>();
    private int generation;
    private boolean refreshPending;
    private final Set<Listener> listeners = new HashSet<>();

    private final int pageSize;

    public BasePagedList(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void load() {
        // LOADED falls through into INITIAL when the list is empty, so an empty loaded list can
        // load again.
        switch (state) {
            case LOADED:
                // Only a valid transition if its loaded but currently empty.
                if (size() > 0) return;
            case INITIAL:
            case INITIAL_ERROR:
                break;
            case INITIAL_LOADING:
            case LOADED_APPENDING:
            case LOADED_REFRESHING:
            case LOADED_APPEND_ERROR:
            case LOADED_REFRESH_ERROR:
                // Error states after content exists return too, so load never discards loaded
                // items.
                return; // Already loading
        }

        setState(State.INITIAL_LOADING);
        onLoadInitial();
    }

    @Override
    public void loadMore() {
        // LOADED, LOADED_APPEND_ERROR and LOADED_REFRESH_ERROR fall past the switch, so an append
        // error retries here.
        switch (state) {
            case INITIAL:
            case INITIAL_ERROR:
                load();
                return;
            case INITIAL_LOADING:
            case LOADED_APPENDING:
                return;
            case LOADED_REFRESHING:
                return;
        }

        // Already at the end, nothing more to load.
        if (isAtEnd()) return;

        setState(State.LOADED_APPENDING);
        onLoadMore();
    }

    @Override
    public void refresh() {
        switch (state) {
            case INITIAL:
            case INITIAL_ERROR:
                load();
                return;
            case LOADED:
            case LOADED_REFRESH_ERROR:
                break;
            case INITIAL_LOADING:
                load(); // should result in a no-op
                return;
            case LOADED_REFRESHING:
                // Only a flag is set; a subclass that handles completion has to run the repeat
                // refresh itself.
                refreshPending = true;
                return;
            case LOADED_APPENDING:
            case LOADED_APPEND_ERROR:
                break;
        }

        setState(State.LOADED_REFRESHING);
        onRefresh();
    }

    protected abstract void onLoadInitial();

    protected abstract void onLoadMore();

    protected abstract void onRefresh();

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public T get(int i) {
        return items.get(i);
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public PagingError getError() {
        return error;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls {@link #resetState()} and clears listeners
     */
    public void reset() {
        listeners.clear();

        // Clear down the list and refresh state.
        resetState();
    }

    /**
     * Resets state back to initial, clears content and invalidates loads in progress.
     */
    public void resetState() {
        items.clear();
        state = State.INITIAL;
        atEnd = false;
        error = null;
        refreshPending = false;
        // Bumping the generation lets subclasses drop callbacks from loads started before the
        // reset.
        generation++;
    }

    protected void setState(State state) {
        // Listeners hear only real changes; setting the same state twice is silent.
        if (state == this.state) return;

        this.state = state;
        for (Listener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    protected void setError(PagingError error, State state) {
        this.error = error;
        setState(state);
    }

    @Override
    public boolean isAtEnd() {
        return atEnd;
    }

    protected List<T> getItems() {
        return items;
    }

    /**
     * Replaces the whole content, so callers that append must pass the old items plus the new
     * ones.
     */
    protected void setLoaded(List<T> items, boolean atEnd) {
        this.items.clear();
        this.items.addAll(items);
        this.atEnd = atEnd;
        setState(State.LOADED);
        notifyChanged();
    }

    private void notifyChanged() {
        for (Listener listener : listeners) {
            listener.onChanged();
        }
    }

    /**
     * Returns true if this list has content that should be displayed.
     *
     * Sometimes we want to replace loading indicators or errors if there is content available
     * (e.g. the list may have content while it is refreshing, or after a refresh or append
     * failed - it shouldn't consider these scenarios to not have content).
     */
    public boolean hasContent() {
        // An empty list never counts as content, whatever its state.
        if (size() == 0) return false;

        switch (getState()) {
            // LOADED: if this list has content and the state is LOADED, it has content to be displayed.

            case LOADED:
            case LOADED_REFRESHING:

            // LOADED_REFRESH_ERROR: if this list has content and the state
            // is LOADED_REFRESH_ERROR, a refresh attempt was made but failed.
            // It is still display-able though, as it's still showing previous content.

            case LOADED_REFRESH_ERROR:

            // LOADED_APPEND_ERROR: all previous conditions are still true and the user
            // should still be presented with the content.  Since the error state is related
            // to a paging call though, special UI may advise a tap-to-retry.

            case LOADED_APPEND_ERROR:
                return true;
            default:
                return false;
        }
    }
}
