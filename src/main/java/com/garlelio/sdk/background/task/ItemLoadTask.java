package com.garlelio.sdk.background.task;

import com.garlelio.sdk.offline.cache.OfflineSource;
import com.garlelio.util.android.task.BackgroundTask;

/**
 * Loads items from the local list off the main thread.
 */
public abstract class ItemLoadTask extends BackgroundTask {

	/** Under which offline rule the items are read: all of them, whatever space is left. */
	protected final OfflineSource options = OfflineSource.ALWAYS;
}
