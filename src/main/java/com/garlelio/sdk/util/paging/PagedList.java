package com.garlelio.sdk.util.paging;

/**
 * Helper for handling the complexity of paging through the list. Takes care of these things:
 *
 * 1) Storing the items in a list once they have been paged
 * 2) Keeping track of the paging state (not loaded, appending, loading, etc.)
 * 3) Report an error on failure that can be retried.
 * 4) Handles duplicate calls to load safely.
 * 5) Offers listener to know when something has changed or we entered a new state.
 */
public interface PagedList<T> {

    /**
     * Begin loading the first page if this list has no content. If the list has content,
     * this will no-op.
     */
    void load();

    /**
     * Load the next page. If nothing has been loaded yet, starts the initial load instead.
     * Does nothing while a load is in progress or once the end of the list has been reached,
     * so callers can call this freely.
     */
    void loadMore();

    /**
     * If nothing has been loaded yet, will call {@link #load()}. Otherwise reloads the first page
     * to replace the current content. A refresh requested while one is running is repeated
     * once it finishes.
     */
    void refresh();

    int size();

    T get(int i);

    State getState();

    PagingError getError();

    /**
     * True if the last page has been loaded and there is nothing more to load.
     */
    boolean isAtEnd();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /**
     * Listeners are held in a set, so adding one twice registers it once.
     */
    interface Listener {

        /**
         * Called only when the state really changes.
         */
        void onStateChanged(State state);

        /**
         * Called after every successful load, even if the items are the same.
         */
        void onChanged();

    }

    enum State {

        /**
         * This list was created but hasn't started loading yet.
         */
        INITIAL,

        /**
         * The initial page has been requested, but hasn't returned a result yet.
         */
        INITIAL_LOADING,

        /**
         * The initial page failed to load. Error is set with a retry method to attempt loading
         * the page again.
         */
        INITIAL_ERROR,

        /**
         * Content is available
         */
        LOADED,

        /**
         * Loaded, another page is being loaded and appended to the existing list
         */
        LOADED_APPENDING,

        /**
         * Loaded, but an error occured loading another page
         */
        LOADED_APPEND_ERROR,

        /**
         * Loaded, but a fresh copy of the list is being loaded to replace the existing content.
         */
        LOADED_REFRESHING,

        /**
         * Loaded, but an error occured while attempting to refresh
         */
        LOADED_REFRESH_ERROR,

    }

    /**
     * An error that occurred during paging, with a way to retry the operation that failed.
     */
    interface PagingError {

        String getMessage();

        int getCode();

        /**
         * Reattempt the page operation that lead to the error
         */
        void retry();

    }

}
