/*
 * Holds the mutable state of one reader screen: the item and title, the page URL and HTML, loading
 * and error flags, page images, context data and a numeric status. Status starts at -5; -1 means
 * failed, values of 3 or more mean content is shown, and 5 means fully rendered. setStatus is the
 * single path that changes status, and setErrorMessage and markScrolled both read and depend on
 * it. A Stopwatch is started whenever the status is set to 3 or more.
 */
package com.garlelio.app.reader;

import android.util.SparseArray;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemImage;
import com.garlelio.util.json.JsonComparator;
import com.garlelio.util.json.Stopwatch;

/**
 * Keeps the state for a reader screen instance.
 */
public class ReaderState {
    public enum OpenSource {
        OPENED,
        OPENED_APP,
        CLOSED_LINK,
    }

    private final UiContext uiContext;

    private Item2 item;
    private String title;
    private String url;
    private String html;
    private String contextName;
    private ObjectNode contextData;
    private ReaderFragment.ReaderListener listener;
    private boolean loading;
    private boolean finished;
    private boolean ready;
    private boolean pinned;
    private String errorMessage;
    /**
     * Page images keyed by an int, stored as given by setPageItems.
     */
    private SparseArray<ItemImage> pageItems;
    /**
     * Starts at -5, which is negative, so markScrolled is ignored until a non-negative status is
     * set.
     */
    private int status = -5;
    private boolean scrolled = false;
    private boolean sponsored = false;
    private OpenSource openSource;
    private int webStatusBarMode;

    /**
     * Created once per state and exposed through getStopwatch; setStatus calls start on it.
     */
    private Stopwatch stopwatch = new Stopwatch();

    public ReaderState(Item2 item, String title, UiContext uiContext) {
        this.item = item;
        // A non-null item wins over the passed title: with an item titled "A" and title "B", the
        // title is "A". setItemAndTitle, unlike this constructor, stores the passed title as
        // given.
        this.title = this.item != null ? this.item.getTitle() : title;
        this.uiContext = uiContext;
    }

    public void setStatus(int status) {
        this.status = status;
        // start is called on every call with status 3 or more, not only the first, for example on
        // 3 and then again on 5.
        if (this.status >= 3) {
            stopwatch.start();
        }
        // The enabled check skips building the log string when logging is off.
        if (Log2.enabled) Log2.info("Reader", "Status: " + status);
    }

    public void setItemAndTitle(Item2 item, String title) {
        this.item = item;
        this.title = title;
    }

    public void setItem(Item2 item) {
        this.item = item;
    }

    public String getTitle() {
        return title;
    }

    public Item2 getItem() {
        return item;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void replaceHtml(String html) {
        setHtml(html);
        // New HTML is treated as an unscrolled page, so isScrolled is false until the next
        // markScrolled.
        scrolled = false;
    }

    public ReaderFragment.ReaderListener getListener() {
        return listener;
    }

    public void setListener(ReaderFragment.ReaderListener listener) {
        this.listener = listener;
    }

    public boolean hasListener() {
        return listener != null;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setPageItems(SparseArray<ItemImage> items) {
        this.pageItems = items;
    }

    public SparseArray<ItemImage> getPageItems() {
        return pageItems;
    }

    public boolean isFailed() {
        return status == -1;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        // Setting "x" moves status to -1. A later null moves it to -2 only if it is still -1, so a
        // null while status is 3 leaves 3.
        if (this.errorMessage != null) {
            // Set the error status, if an error message is set.
            setStatus(-1);
        } else {
            // If a null message was set, use it to reset the status if it was failed before.
            if (status == -1) {
                setStatus(-2);
            }
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isFullyRendered() {
        return status == 5;
    }

    public boolean isContentShown() {
        return status >= 3;
    }

    public int getStatus() {
        return status;
    }

    public void setContext(String name, ObjectNode data) {
        this.contextName = name;
        this.contextData = data;
    }

    public String getContextName() {
        return contextName;
    }

    public int getContextInt(String key) {
        // With no context data every key reads as 0, the same default passed to JsonComparator for
        // a missing key.
        if (contextData == null) return 0;
        return JsonComparator.getInt(contextData, key, 0);
    }

    public void markScrolled() {
        // Ignore scrolls while the status is negative.
        if (status < 0) return;

        // Once set, scrolled stays true until replaceHtml clears it; later negative statuses do
        // not clear it.
        scrolled = true;
    }

    public boolean isScrolled() {
        return scrolled;
    }

    public UiContext getUiContext() {
        return uiContext;
    }

    public void markPinned() {
        pinned = true;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setSponsored(boolean sponsored) {
        this.sponsored = sponsored;
    }

    public boolean isSponsored() {
        return sponsored;
    }

    public Stopwatch getStopwatch() {
        return stopwatch;
    }

    public ReaderState.OpenSource getOpenSource() {
        return openSource;
    }

    public void setOpenSource(ReaderState.OpenSource openSource) {
        this.openSource = openSource;
    }

    /** How the status bar is drawn over the page: 0 default, 1 web page, 2 light web page. */
    public void setWebStatusBarMode(int mode) {
        this.webStatusBarMode = mode;
    }

    public int getWebStatusBarMode() {
        return webStatusBarMode;
    }
}
