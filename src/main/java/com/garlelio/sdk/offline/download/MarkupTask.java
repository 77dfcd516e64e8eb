package com.garlelio.sdk.offline.download;

import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.offline.SaveTask;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk.offline.cache.OfflineManager;
import com.garlelio.sdk.offline.cache.OfflineSource;
import com.garlelio.sdk.offline.rewrite.FileSaveTask;
import com.garlelio.sdk.premium.PremiumUrls;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.user.user.UserFeature;

/**
 * Task to download an item's markup and write it to the cache. Accounts with the library feature
 * get the library's permanent copy; a url that is itself an image or a video is saved as that file.
 */
public class MarkupTask extends OfflineChange {

    private String x; // url of article we're downloading
    private int y; // 0 if downloading article, 1 if an image/video

    // only set when y == 1
    private OfflineItemInfo z;

    /** Set when the item was opened from the library, so its own copy is fetched. */
    private boolean fromLibrary;

    public MarkupTask(int action, int uidKey, OfflineSource source, Item2 item, boolean forceDownloadItem) {
        super(action, uidKey, source, item, forceDownloadItem);
    }

    public MarkupTask setFromLibrary(boolean fromLibrary) {
        this.fromLibrary = fromLibrary;
        return this;
    }

    @Override
    protected void fetchAssets() throws Exception {
        if (isCancelled() || item == null) {
            finish(-1);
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

        SaveTask.ItemCallback callback = SaveTask.download(new SaveTask.FetchRequest(x, 0), false, false);
        if (callback == null) {
            finish(-3);
            return;
        }
        if (callback.isImage() && callback.getData() != null) {
            // The url is an image: it is saved as that file, with no markup processing.
            z = OfflineItemInfo.create(x, OfflineItemInfo.TYPE_IMAGE);
            markupData = callback.getData();
            y = 1;
        } else if (callback.getText() != null && !callback.getText().isEmpty()) {
            y = 0;
            z = null;
            markup = callback.getText();
            charset = callback.getCharset();
            contentType = callback.getMimeType();
            baseUrl = x;
        } else {
            // resource failed to download; status 3 means the site has nothing to save
            finish(callback.getStatus() == 3 ? -2 : -3);
        }
    }

    @Override
    protected void processAssets() {
        if (y == 0) super.processAssets();
    }

    @Override
    protected void writeAssets() {
        if (finished.get() || isCancelled()) return;
        if (y == 0) {
            writeMarkupToFile();
        } else {
            writeMarkup(y);
        }
    }

    /**
     * Writes the downloaded image or video file in the page's place.
     */
    protected synchronized void writeMarkup(int type) {
        // A null markupData means no successful result was recorded, so the task fails with -1.
        if (markupData != null && z != null) {
            OfflineManager.setDownloaded(z, false);
            writers.enqueue(new FileSaveTask(MarkupTask.this, 1, markupData, z.getPath(), z));
        } else {
            finish(-1);
        }
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
