/*
 * Keeps a list of items fetched page by page from a PageLoader and tracks a loading state that
 * listeners observe. load, loadMore and refresh each check the current state, move to a loading
 * state and ask the loader for a page asynchronously; the callback then replaces the items with
 * the first page, appends the next page to a copy, or records an error whose retry repeats the
 * work. A generation counter, raised by resetState, makes callbacks from requests started before a
 * reset drop their results. A CursorStrategy turns the last successful request's cursor and count
 * into the cursor for the next page; it is updated after each successful page and reset with the
 * list.
 */
package com.garlelio.sdk.util.paging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A {@link PagedList} that loads its pages through a {@link PageLoader}, using a
 * {@link CursorStrategy} to work out where the next page starts.
 */
public class DefaultPagedList<T> implements PagedList<T> {

    private PagingError error;

    private boolean atEnd;
    private State state = State.INITIAL;
    private final List<T> items = new ArrayList<>();
    /**
     * Each request captures this value, and its callback returns early if it has changed, so pages
     * requested before a resetState never land in the cleared list.
     */
    private int generation;
    /**
     * Set when refresh is called during a refresh; a successful refresh then runs once more, while
     * a failed one clears it without repeating.
     */
    private boolean refreshPending;
    private final Set<Listener> listeners = new HashSet<>();

    private final PageLoader<T> loader;
    private final int pageSize;
    private final CursorStrategy<T> cursorStrategy;

    public DefaultPagedList(PageLoader<T> loader, int pageSize, CursorStrategy<T> cursorStrategy) {
        this.loader = loader;
        this.pageSize = pageSize;
        this.cursorStrategy = cursorStrategy;
    }

    public DefaultPagedList(PageLoader<T> loader) {
        // Uses 30 items per request when no page size is given.
        this(loader, 30);
    }

    public DefaultPagedList(PageLoader<T> loader, int pageSize) {
        // Without a strategy, the next page's cursor is an offset computed by
        // OffsetCursorStrategy.
        this(loader, pageSize, new CursorStrategies.OffsetCursorStrategy<T>());
    }

    protected String currentCursor() {
        return cursorStrategy.cursorFor(this);
    }

    @Override
    public void load() {
        switch (state) {
            // No break here: an empty LOADED list falls through to the INITIAL cases and loads
            // again, while a non-empty one returns.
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
                return; // Already loading
        }

        setState(State.INITIAL_LOADING);
        final int requestGeneration = generation;
        loader.loadFirstPage(pageSize, new PageLoader.LoadCallback<T>() {
            @Override
            public void onPageLoaded(String cursor, int count, PageLoader.PageResult<T> result) {

                // Make sure we are still meant to process this
                if (requestGeneration != generation) return;

                if (result.isSuccess()) {
                    // The loader passes back this request's cursor and count, from which the
                    // strategy works out where the next page starts.
                    cursorStrategy.update(cursor, count);
                    setLoaded(result.getItems(), result.isAtEnd());
                } else {
                    error = new LoadError(result.getErrorInfo()) {
                        @Override
                        public void retry() {
                            // In INITIAL_ERROR, loadMore falls back to load, so this retry repeats
                            // the first-page request.
                            loadMore();
                        }
                    };
                    setState(State.INITIAL_ERROR);
                }
            }
        });
    }

    @Override
    public void loadMore() {
        switch (state) {
            case INITIAL:
            case INITIAL_ERROR:
                load();
                return;
            case INITIAL_LOADING:
            case LOADED_APPENDING:
                return;
            // LOADED, LOADED_APPEND_ERROR and LOADED_REFRESH_ERROR fall past the switch, so
            // calling loadMore after an append error tries the append again.
            case LOADED_REFRESHING:
                return;
        }

        // Already at the end, nothing more to load.
        if (isAtEnd()) return;

        setState(State.LOADED_APPENDING);
        // With the offset strategy, after a first page of 30 this is "30".
        String cursor = currentCursor();
        final int requestGeneration = generation;
        loader.loadPageAsync(cursor, pageSize, new PageLoader.LoadCallback<T>() {
            @Override
            public void onPageLoaded(String nextCursor, int count, PageLoader.PageResult<T> result) {

                // Make sure we are still meant to process this
                if (requestGeneration != generation) return;

                if (result.isSuccess()) {
                    cursorStrategy.update(nextCursor, count);
                    // A new list is built because setLoaded clears this.items before copying from
                    // its argument; passing this.items itself would leave the list empty.
                    List<T> items = new ArrayList<>(DefaultPagedList.this.items);
                    items.addAll(result.getItems());
                    setLoaded(items, result.isAtEnd());
                } else {
                    error = new LoadError(result.getErrorInfo()) {
                        @Override
                        public void retry() {
                            loadMore();
                        }
                    };
                    setState(State.LOADED_APPEND_ERROR);
                }
            }
        });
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
                // Only records the request; the running refresh's success handler starts the
                // repeat.
                refreshPending = true;
                return;
            case LOADED_APPENDING:
            // Append states also start a refresh, which reloads the first page to replace the
            // current content.
            case LOADED_APPEND_ERROR:
                break;
        }

        setState(State.LOADED_REFRESHING);
        final int requestGeneration = generation;
        loader.loadFirstPage(pageSize, new PageLoader.LoadCallback<T>() {
            @Override
            public void onPageLoaded(String cursor, int count, PageLoader.PageResult<T> result) {

                // Make sure we are still meant to process this
                if (requestGeneration != generation) return;

                if (result.isSuccess()) {
                    cursorStrategy.update(cursor, count);
                    setLoaded(result.getItems(), result.isAtEnd());
                    if (refreshPending) {
                        refreshPending = false;
                        // The state is now LOADED, so this call passes the switch and sends a
                        // fresh first-page request.
                        refresh();
                    }
                } else {
                    // Cleared on failure so a queued repeat does not run after the error.
                    refreshPending = false;
                    error = new LoadError(result.getErrorInfo()) {
                        @Override
                        public void retry() {
                            refresh();
                        }
                    };
                    setState(State.LOADED_REFRESH_ERROR);
                }
            }
        });
    }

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
        // Callbacks from requests already in flight compare against this and return without
        // touching items or state.
        generation++;

        // Puts the strategy back to its starting position to match the now empty list.
        cursorStrategy.reset();
    }

    private void setState(State state) {
        // Equal states are not announced again, so listeners hear only real transitions.
        if (state == this.state) return;

        this.state = state;
        for (Listener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public boolean isAtEnd() {
        return atEnd;
    }

    protected List<T> getItems() {
        return items;
    }

    /**
     * Replaces the whole content; callers pass the full list. Listeners get onStateChanged before
     * onChanged.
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

    public static class CursorStrategies {

        /**
         * Uses the number of items loaded so far as the cursor.
         */
        public static class OffsetCursorStrategy<T> implements CursorStrategy<T> {

            private int offset = 0;

            @Override
            public String cursorFor(DefaultPagedList<T> list) {
                return String.valueOf(offset);
            }

            @Override
            public void update(String cursor, int count) {
                // A null cursor (first page) counts from 0 and a negative one is clamped to 0;
                // count is the page size the request asked for. Example: cursor null, count 30
                // gives 30; cursor "30", count 30 gives 60.
                final int contributedOffset = Math.max(0, cursor != null ? Integer.valueOf(cursor) : 0) + count;
                // The offset follows the latest page, so a later refresh of the first page (0 + 30)
                // brings an offset of 60 back to 30.
                this.offset = contributedOffset;
            }

            @Override
            public void reset() {
                offset = 0;
            }
        }

    }

    protected abstract class LoadError implements PagingError {

        private final PageLoader.ErrorInfo errorInfo;

        protected LoadError(PageLoader.ErrorInfo errorInfo) {
            this.errorInfo = errorInfo;
        }

        @Override
        public String getMessage() {
            // When the loader gave no error details, the message is null and the code is 0.
            return errorInfo != null ? errorInfo.getMessage() : null;
        }

        @Override
        public int getCode() {
            return errorInfo != null ? errorInfo.getCode() : 0;
        }
    }

    /**
     * One instance serves a list: cursorFor is read before each append, update runs after each
     * successful page, and reset runs from resetState.
     */
    public interface CursorStrategy<T> {

        String cursorFor(final DefaultPagedList<T> list);

        void update(String cursor, int count);

        void reset();

    }

    protected PageLoader<T> getLoader() {
        return loader;
    }

}
