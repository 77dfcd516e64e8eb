package com.garlelio.sdk.offline.batch;

import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.util.android.task.BackgroundTask;

/**
 * Task to resolve duplicates and update an item
 */
public class ResolveAndUpdateTask extends BackgroundTask {

    private final Item2 item;

    public ResolveAndUpdateTask(Item2 item) {
        this.item = item;
    }

    @Override
    protected void doInBackground() throws Exception {
        // Logging happens only when Log2 is enabled; the work itself is delegated to
        // resolveAndUpdate for the single item.
        if (Log2.enabled) {
            Log2.logApp("dupes resolvedAndUpdate text op");
        }
        resolveAndUpdate(item, false);
    }

    /**
     * Stores the item under the saved row of the same page, if there is one, so the page is kept
     * once.
     */
    private void resolveAndUpdate(final Item2 item, final boolean notify) {
        new ActionLog() {
            @Override
            protected void performTask() throws Exception {
                recordItem(item, notify);
            }
        }.execute();
    }
}
