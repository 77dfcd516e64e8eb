package com.garlelio.sdk.analytics.batch;

import android.support.v7.widget.RecyclerView;

import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.view.list.DataChangeListener;
import com.garlelio.sdk.util.view.list.DataListView;
import com.garlelio.util.java.Range;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.view.RecyclerViewUtil;

/**
 * Registers to receive occasional callbacks with items that were detected as visible
 * in the data list. This callback is typically assumed to mean that these items have been
 * seen and could be analytically reported as an "impression"
 */
@Deprecated
public class ImpressionListener<T> extends RecyclerView.OnScrollListener {

    private final DataListView<T> listView;
    private final EventFlusher<T> batcher;
    private final Range range = new Range();
    private boolean scrolling;

    public ImpressionListener(DataListView<T> listView, EventFlusher.EventSerializer<T> serializer, PersistentQueue.QueueStore store) {
        this.listView = listView;
        // Seen keys persist through the store, so an item gets at most one impression per day
        // across sessions.
        this.batcher = new EventFlusher<>(ActivityHost.from(listView.getContext()), serializer, new PersistentQueue<>(store));

        // Track if data changes since this may influence what's shown on screen
        listView.getMergeAdapter().addChangeListener(new DataChangeListener() {
            @Override
            public void onChanged() {
                reportVisible();
            }
        });
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // Flushes once per scroll gesture, when motion ends, instead of on every scroll
                // callback.
                if (scrolling) {
                    scrolling = false;
                    batcher.flush();
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING:
                // Dragging and settling both count as one scroll, so a fling does not flush
                // midway.
                if (!scrolling) {
                    scrolling = true;
                }
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        reportVisible();
    }

    private void reportVisible() {
        // Called from data changes too, which can come before the list is laid out.
        if (listView.getRecyclerView() == null || listView.getRecyclerView().getLayoutManager() == null) {
            return;
        }

        // if completely off screen, ignore
        if (ViewMargins.getVisibleFraction(listView) <= 0) return;

        // First find the portion of the list that is visible
        int first = RecyclerViewUtil.getFirstVisiblePosition(listView.getRecyclerView());
        int last = RecyclerViewUtil.getLastVisiblePosition(listView.getRecyclerView());

        // if no items are visible, ignore
        if (first < 0 || last < 0) return;

        // Reuses one Range instance to avoid allocating on every scroll callback.
        Range itemRange = range;
        this.listView.getMergeAdapter().fillRange(itemRange);

        // if list not loaded yet or empty, ignore
        if (itemRange.start == -1 || itemRange.end == -1 || itemRange.start == itemRange.end) {
            return;
        }

        // send an impression for each item that is visible
        for (int pos = first; pos <= last; pos++) {
            // Only adapter positions inside the data range count; other rows from the merge
            // adapter are skipped.
            if (pos >= itemRange.start && pos <= itemRange.end) {
                // Converts a merge adapter position to a data index, e.g. pos 5 with start 2 gives
                // data item 3.
                int dataPosition = pos - itemRange.start;
                T item = listView.getDataAdapter().getItem(dataPosition);
                if (item != null) {
                    batcher.offer(item, dataPosition);
                }
            }
        }
    }

    public void stop() {
        batcher.stop();
    }
}
