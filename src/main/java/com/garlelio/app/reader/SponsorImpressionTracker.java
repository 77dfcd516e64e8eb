/*
 * Sends LoadedItemAction events for a sponsored item while its reader page renders, each detail
 * level at most once per tracker. It checks for a sponsor only once, at construction, by looking
 * for a "cxt_sponsor_id" key in the state's UI context data. The caller calls checkImpressions
 * again and again as rendering goes on; once status 5 is reached it sends both FIRST_VISUAL and
 * FULL and stops.
 */
package com.garlelio.app.reader;

import com.garlelio.sdk.api.action.LoadedItemAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.item.Item2;

import java.util.HashSet;
import java.util.Set;

/**
 * Sends loaded item events for a sponsored item as its content renders.
 */
public class SponsorImpressionTracker {

    private final ReaderState state;
    private final ReaderWebView webView;
    private final int minStatus;
    private final int stage;
    /**
     * Content height seen at construction; it is updated only when a check finds the height has
     * not grown.
     */
    private int lastContentHeight;
    private final UiContext uiContext;
    private final boolean hasSponsor;
    /**
     * trackEvent adds each level here before sending, and Set.add returns false for a repeat, so a
     * level is never sent twice.
     */
    private final Set<LoadedItemAction.DetailLevel> sentEvents = new HashSet<>();
    private boolean done;

    public SponsorImpressionTracker(final ReaderState state, ReaderWebView webView, int stage) {
        this.state = state;
        this.webView = webView;
        this.stage = stage;
        // Stage 1 waits for status 5; other stages may count growth from status 0 on.
        this.minStatus = this.stage == 1
                ? 5
                : 0;

        this.lastContentHeight = webView.getContentHeight();
        this.uiContext = state.getUiContext();
        this.hasSponsor = uiContext != null
                && uiContext.getData() != null
                && uiContext.getData().has("cxt_sponsor_id");
    }

    public void checkImpressions() {
        if (!(hasSponsor && !done)) return;


        // Status 5 sends both levels whatever the minimum status is. For example, with stage 1 a
        // call at status 3 returns early and a call at status 5 sends both.
        if (state.getStatus() == 5) {
            // final status: treat the whole page as rendered
            trackEvent(LoadedItemAction.DetailLevel.FIRST_VISUAL);
            trackEvent(LoadedItemAction.DetailLevel.FULL);
            done = true;
        } else {
            if (state.getStatus() < minStatus) {
                // not tracked before this status
                done = false;
                return;
            }

            int contentHeight = webView.getContentHeight();
            // Any growth since lastContentHeight counts as new content and sends FIRST_VISUAL,
            // which is sent only the first time.
            if (contentHeight > lastContentHeight) {
                // something new rendered
                trackEvent(LoadedItemAction.DetailLevel.FIRST_VISUAL);

                if (sentEvents.size() < 2) done = false; else done = true;
            } else {
                lastContentHeight = contentHeight;
            }
        }
    }

    private void trackEvent(LoadedItemAction.DetailLevel detailsLevel) {
        if (!sentEvents.add(detailsLevel)) return; // already sent this one


        Item2 item = state.getItem();
        String resolvedUrl = state.getUrl();
        int stage = this.stage;
        UiContext uiContext = this.uiContext;
        // Builds the action with the item when one is set, and with only the resolved URL when it
        // is not.
        LoadedItemAction action = item != null
                ? new LoadedItemAction(detailsLevel, stage, item, resolvedUrl, uiContext)
                : new LoadedItemAction(detailsLevel, stage, resolvedUrl, uiContext);
        action.send();
    }
}
