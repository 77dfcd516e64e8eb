package com.garlelio.sdk.util.paging;

import java.util.List;

/**
 * Loads pages of items for a list. Users of it don't need to worry about the details, they just
 * ask it for a page.
 * <p>
 * Returns any items it loaded, and whether or not the end of the list has been reached.
 * <p>
 * {@link #loadPage(String, int)} is synchronous; the other methods report through a callback.
 */
public interface PageLoader<T> {

    /**
     * Runs on the caller's thread; a null cursor asks for the first page.
     */
    PageResult<T> loadPage(String cursor, int count);

    void loadFirstPage(int count, LoadCallback<T> callback);

    void loadPageAsync(String cursor, int count, LoadCallback<T> callback);

    interface PageResult<T> {
        boolean isSuccess();

        /** Why the page failed to load; null when it loaded or nothing is known. */
        default ErrorInfo getErrorInfo() {
            return null;
        }

        List<T> getItems();

        /**
         * True if there are no further pages after this one.
         */
        boolean isAtEnd();

        /** Where this page ends, for loading the next one; null if not known. */
        default PageInfo getPageInfo() {
            return null;
        }
    }

    interface PageInfo {
        String getCursor();

        int getOffset();

        /** The code the server gave the page, 0 for none. */
        default int getCode() {
            return 0;
        }
    }

    interface ErrorInfo {

        String getMessage();

        int getCode();

    }

    interface LoadCallback<T> {
        /**
         * The cursor and count are the ones the request was made with, so a cursor strategy can
         * work out the next position from them.
         */
        void onPageLoaded(String cursor, int count, PageResult<T> result);
    }
}
