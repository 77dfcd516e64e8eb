package com.garlelio.sdk.util.paging;

import com.garlelio.util.android.task.BackgroundTask;

import java.util.List;

/**
 * Make loading asynchronous by running {@link #loadPage(String, int)} on a background task.
 */
public abstract class AsyncPageLoader<T> implements PageLoader<T> {

    @Override
    public void loadFirstPage(int count, final LoadCallback<T> callback) {
        // A null cursor marks the first page, so loaders can tell it apart from a later page.
        loadPageAsync(null, count, callback);
    }

    @Override
    public void loadPageAsync(final String cursor, final int count, final LoadCallback<T> callback) {
        new BackgroundTask() {

            private PageResult<T> result;

            @Override
            protected void doInBackground() throws Exception {
                result = loadPage(cursor, count);
            }

            @Override
            protected void onFinished(boolean success, Throwable throwable) {
                // Runs whether or not the background work succeeded. If loadPage threw, result was
                // never set, so a failed page is handed back instead of null.
                if (result == null) {
                    result = new PageResult<T>() {
                        @Override public boolean isSuccess() { return false; }
                        @Override public List<T> getItems() { return null; }
                        @Override public boolean isAtEnd() { return false; }
                    };
                }
                callback.onPageLoaded(cursor, count, result);
            }

        }.execute();
    }

}
