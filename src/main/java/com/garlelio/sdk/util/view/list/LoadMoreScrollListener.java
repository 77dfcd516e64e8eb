/*
 * Triggers paging from scrolling: after each scroll it compares the last visible position with the
 * adapter's item count and, when within 20 items of the end, posts a loadMore request to the
 * RecyclerView's handler. Whether a page is actually fetched is then decided by
 * DataListAdapter.loadMore.
 */
package com.garlelio.sdk.util.view.list;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import com.garlelio.util.android.view.RecyclerViewUtil;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private final DataListAdapter adapter;
    private final RecyclerView recyclerView;

    public LoadMoreScrollListener(DataListAdapter adapter, RecyclerView recyclerView) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        checkLoadMore();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    /**
     * When the user scrolls near the end of the list load more content.
     */
    public void checkLoadMore() {
        // With 100 items, a last visible position of 81 triggers because 81 > 80, while 80 does
        // not.
        if (RecyclerViewUtil.getLastVisiblePosition(recyclerView) > adapter.getItemCount() - 20) {
            // A view that is not attached has no handler, so no request is posted.
            Handler handler = recyclerView.getHandler();
            if (handler != null) {
                handler.post(loadMoreRunnable);
            }
        }
    }

    /**
     * One runnable is reused for every post, so the request runs later on the UI thread instead of
     * inside the scroll callback.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.loadMore();
        }
    };

}
