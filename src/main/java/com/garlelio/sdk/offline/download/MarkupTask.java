package com.garlelio.sdk.offline.download;

import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.offline.SaveTask;
import com.garlelio.sdk.offline.OfflineManager;
import com.garlelio.sdk.offline.cache.CacheException;
import com.garlelio.sdk.offline.cache.CacheManager;
import com.garlelio.sdk.offline.cache.OfflineInfoStore;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk.offline.cache.OfflineSource;
import com.garlelio.sdk.offline.rewrite.FileSaveTask;
import com.garlelio.sdk.offline.rewrite.MarkupProcessRequest;
import com.garlelio.sdk.premium.PremiumUrls;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.user.user.UserFeature;

/**
 * Task to download an item's markup and write it to the cache
 */
public class MarkupTask extends DownloadItem {

    private String x; // url of article we're downloading
    private int y; // 0 if downloading article, 1 if an image/video

    // only set when y == 1
    private OfflineItemInfo z;

    public MarkupTask(int action, int uidKey, OfflineSource source, Item2 item, boolean forceDownloadItem) {
        super(action, uidKey, source, item, forceDownloadItem);
    }

    @Override
    protected void prepare() throws Exception {
        super.prepare();
        // Stop here if the task was cancelled during base preparation, so a cancelled task never
        // triggers an item fetch.
        if (isCancelled()) {
            return;
        }

        // If item is still null, try to fetch it
        if (item == null) {
            fetchItem();
        }
    }

    @Override
    protected void startFetch() {
        if (isCancelled()) {
            return;
        }

        // Accounts with the library feature fetch the library copy unless this item already came
        // from the library; the choice is made at fetch time.
        if (UserSession.getAccountStatus().hasFeature(UserFeature.LIBRARY) && !fromLibrary) {
            x = PremiumUrls.getLibraryUrl(item);
        } else {
            // Otherwise use the item's own url
            x = Item2.resolveUrl(item.getGivenUrl());
        }

        // Fetch type 0; the result comes back through onMarkupResult, which sets y, z and the
        // cache key.
        processors.submit(new SaveTask(new SaveTask.FetchRequest(x, 0), MarkupTask.this, false, false));
    }

    @Override
    protected void onAwaitEvents() {
        if (debug) {
            log("onAwaitEvents");
        }

        if (isCancelled()) {
            return;
        }

        // Finish any processors
        processors.await();

        if (debug) {
            log("processors awaited");
        }

        // Event: started writers
        if (!isCancelled() && !cancelled.get() && !started.get()) {
            started.set(true);

            // y stays 0 unless onMarkupResult found downloadable media, so the article path is the
            // default.
            if (y == 0) {
                // Finished Markup Download
                writeArticle();
            } else {
                // Finished Markup Image download
                writeMarkup(y);
            }

            // Wait for all writers to finish
            writers.await();

            if (debug) {
                log("writers awaited");
            }
        } else {
            if (debug) {
                log("awaitEvents discovered it has finished");
            }
        }
    }

    @Override
    protected void onCallback() {
        if (debug) {
            log("onCallback");
        }

        OfflineManager.onDownloadComplete(this);
    }

    /**
     * Write the article markup for an item.
     */
    protected synchronized void writeMarkup(int type) {
        // A null markupData means no successful markup result was recorded, so the task fails with
        // -1.
        if (markupData != null) {
            // update the offline data
            OfflineInfoStore.update(z, getStatus());

            // write the file
            writers.submit(new FileSaveTask(MarkupTask.this, 1, markupData, cacheKey, null));
        } else {
            fail(-1);
        }
    }


    /**
     * Callback that fires once markup has been fetched and processed (post network, parse, replace text, etc)
     * Or the download failed.
     */
    @Override
    public void onMarkupResult(boolean success, SaveTask.ItemCallback callback, String images, boolean htmlNonStandard) {
        // Results that arrive after the task has stopped running are ignored.
        if (!isRunning()) {
            return;
        }

        if (success && callback != null) {
            // Pull out relevant data from the callback
            markupHash = callback.getHash();
            markupLength = callback.getLength();
            markupData = callback.getData();

            // Media path: the cache key comes from the offline info for the url, and markupResult
            // is cleared so no html processing is queued.
            if (callback.hasMedia() && callback.canDownloadMedia()) {

                // update the item info to be the images
                z = OfflineItemInfo.create(x, 1);
                cacheKey = z.getCacheKey();

                y  = 1;

                // don't continue processing
                markupResult = null;
            } else {
                // continue with processing
                y = 0;
                z = null;

                // make sure the article cache key is set
                try {
                    // The callback cannot throw checked exceptions, so cache failures are rethrown
                    // unchecked.
                    cacheKey = CacheManager.getIndex().keyFor(item.getUniqueId());
                } catch (CacheException e) {
                    throw new RuntimeException(e);
                }

                // give the replaceText intent the fetched html data
                markupResult = callback.getHtml();

                // start processing the html in the text
                try {
                    processors.submit(new MarkupProcessRequest(MarkupTask.this, markupResult, images));
                } catch (CacheException e) {
                    throw new RuntimeException(e);
                }
            }

            if (debug) {
                log("markupCallback");
            }
        } else {
            // resource failed to download
            fail(htmlNonStandard ? -2 : -3);
        }
    }

    @Override
    public void onMarkupProcessed(String markup) throws Exception {
        // Processed output replaces the raw html, so writers see the rewritten markup.
        markupResult = markup;
        if (debug) {
            log("markupProcessed");
        }
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
