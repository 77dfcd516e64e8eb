package com.garlelio.sdk.offline.batch;

import com.garlelio.sdk.background.task.BackgroundTask;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.debug.Log2;

/**
 * Task to resolve duplicates and update an item
 */
public class ResolveAndUpdateTask extends BackgroundTask {

    private final Item2 item;

    public ResolveAndUpdateTask(Item2 item) {
        this.item = item;
    }

    @Override
    protected void execute() throws Exception {
        // Logging happens only when Log2 is enabled; the work itself is delegated to
        // resolveAndUpdate for the single item.
        if (Log2.enabled) {
            Log2.log("dupes resolvedAndUpdate text op");
        }
        resolveAndUpdate(item, false);
    }
}
