/*
 * Saves a shared or overlay-added item by building an AddAction in the constructor and sending it
 * when the task runs. For tweets, performTask first tries to swap the URL for one looked up in the
 * item cache, then sends the action and keeps its result string. A successful send bumps the save
 * counters, and a failed run turns the result into "-4" in onComplete. Callers either block on
 * getResult or read getCachedResult, which stays null until the task has set a value.
 */
package com.garlelio.sdk.db.task;

import com.garlelio.sdk.item.Item2;

import com.garlelio.app.App;
import com.garlelio.app.add.v2.AddOverlayService2;
import com.garlelio.app.add.IntentItem;
import com.garlelio.sdk.api.action.AddAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.util.java.UrlUtils;

/**
 * Handles saving an item.
 */
public class AddItemTask extends ActionLog {
    private final IntentItem intentItem;
    private final AddAction action;
    private String resolvedUrl;

    public AddItemTask(IntentItem item) {
        // The trigger is OVERLAY while the add overlay service runs, and SHARE otherwise, for
        // example when the item arrives from a share intent.
        UiTrigger uiTrigger = AddOverlayService2.isRunning() ? UiTrigger.OVERLAY : UiTrigger.SHARE;
        action = new AddAction(false, item.getUrl(), item.getSubject(), UiContext.from(uiTrigger));
        if (item.getTweetId() != null) {
            action.setAttribution(item.getTweetId());
        }
        if (item.getFeedItem() != null && item.getFeedItem().getFeedItemId() != null) {
            action.setAttribution(item.getFeedItem().getFeedItemId());
        }
        intentItem = item;
        persistent = true;
    }

    @Override
    protected void performTask() throws Exception {
        // Only items that have a tweet id and also report isTweet take the lookup path. Any
        // exception there, such as a non-numeric id or a missing cache entry, is logged, and the
        // add still goes ahead with the original URL.
        if (intentItem.getTweetId() != null && intentItem.isTweet()) {
            try {
                // resolve the tweet
                String resolvedTweetUrl = resolveUrl(intentItem.getTweetId(), intentItem.getTwitterHandle());
                if (resolvedTweetUrl != null) {
                    // use the resolved url of the tweet
                    action.setUrl(resolvedTweetUrl);
                    onUrlResolved(resolvedTweetUrl);
                }
                action.setAttribution(intentItem.getTweetId());
            } catch (Exception e) {
                // catch any exceptions if tweet processing failed
                Log2.logException(e);
            }
        }

        action.setAttribution(intentItem.getAttributionInfo());
        action.send(this);
        // The result is kept even when it is an error value; isError only decides whether the
        // metrics below are recorded.
        resolvedUrl = action.getResult();
        if (!isError(resolvedUrl)) {
            // Passes whether a tweet id exists, not isTweet, so the tweet flag is set even when
            // the lookup path was skipped.
            recordAddMetrics(intentItem.getTweetId() != null);
        }
    }

    private static void recordAddMetrics(boolean isTweet) {
        if (isTweet) {
            ApiPreferences.hasSavedTweetAttr.set(true);
        }
        DataStore.increment(ApiPreferences.saves, 1);
        DataStore.increment(ApiPreferences.savesAny, 1);
    }

    @Override
    protected void onComplete(boolean success, Throwable t) {
        super.onComplete(success, t);
        if (!success) {
            // On failure this replaces whatever send produced, which gives getResult its
            // documented "-4" failure value.
            resolvedUrl = "-4";
        }
    }

    /**
     * @return The necessary ID string or '-4' if the whole processing failed.
     */
    public String getResult() {
        // Blocks until the task has finished, so resolvedUrl holds either the send result or "-4".
        awaitCompletion();
        return resolvedUrl;
    }

    public String getCachedResult() {
        return resolvedUrl;
    }

    /** The item as saved, once the task ran; null before. */
    public Item2 getSavedItem() {
        return action.getSavedItem();
    }

    /**
     * The tweet id is parsed as a long key into the app item cache, and the cached item's URL is
     * cleaned before it is used.
     */
    private String resolveUrl(String tweetId, String tweetUrl) {
        // looks up the stored item for the tweet id
        return UrlUtils.clean(App.getItemCache().get(Long.valueOf(intentItem.getTweetId())).url);
    }

}
