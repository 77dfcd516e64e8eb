/*
 * Base for offline download work items: it keeps the priority and offline source, and the
 * prepared, finishing, finished and succeeded flags that subclasses set as a download moves along.
 */
package com.garlelio.sdk.offline.download;

import com.garlelio.sdk.offline.cache.OfflineManager;
import com.garlelio.sdk.offline.cache.OfflineSource;
import com.garlelio.util.android.work.WorkItem;

import java.util.concurrent.atomic.AtomicBoolean;

abstract public class OfflineRequest extends WorkItem {
	public static final boolean DEBUG_LOG = false;
	public static final boolean DEBUG_TRACE = false;

	public OfflineRequest(int priority, OfflineSource source) {
		super(priority);

		prepared = false;
		// Both flags start false; subclasses set them when a download ends, and isFinished reads
		// finished.
		finishing = new AtomicBoolean(false);
		finished = new AtomicBoolean(false);

		this.source = source;
	}

	protected int kind;
	protected boolean prepared;
	protected AtomicBoolean finishing;
	protected AtomicBoolean finished;
	protected boolean succeeded;
	private final OfflineSource source;

	public boolean isFinished() {
		return finished.get();
	}

	public boolean isPrepared() {
		return prepared;
	}

	public boolean getSucceeded() {
		return succeeded;
	}

	public int getKind() {
		return kind;
	}

	/**
	 * Returns true if the item is stopped or if the offline cache status has
	 * changed and downloading is no longer allowed.
	 */
	public boolean isStopped() {
		return isCancelled()
				|| isAborted();
	}

	@Override
	public boolean isCancelled() {
		// Also reports cancelled whenever the manager no longer allows downloads for this source,
		// so isStopped and canContinue checks halt work without an explicit cancel.
		return super.isCancelled()
				|| !OfflineManager.canDownload(getSource());
	}

	public boolean isPrimary() {
		return kind == 1;
	}

	public OfflineSource getSource() {
		return source;
	}
}
