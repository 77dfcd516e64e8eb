/*
 * Runs a subclass's item selection on one shared background thread and turns each chosen item into
 * up to two download changes for OfflineManager. start queues the batch at most once. run calls
 * execute, then always clears the sync task and notifies listeners, even when execute throws.
 * abort only stops later save calls and a run that has not yet begun; downloads already queued are
 * left alone. The type field decides which of the two changes save builds.
 */
package com.garlelio.sdk.offline.batch;

import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.adapter.ItemQuery;
import com.garlelio.sdk.offline.OfflineManager;
import com.garlelio.sdk.offline.cache.OfflineSource;
import com.garlelio.sdk.offline.download.MarkupTask;
import com.garlelio.sdk.offline.download.OfflineChange;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A batch that queues offline downloads for a set of items, on its own background thread. The
 * subclass picks the items in {@link #execute()} and hands each to {@link #save}.
 */
public abstract class OfflineTask implements Runnable {

	/**
	 * Shared by every batch, so batches run one after another in the order they were started.
	 */
	private static final ExecutorService thread = Executors.newSingleThreadExecutor(r -> new Thread(r, "offline-batch"));

	/** When the downloads may use space: always, or only while the cache is under its limit. */
	protected final OfflineSource source;
	private final AtomicBoolean cancelled = new AtomicBoolean();
	private final AtomicBoolean started = new AtomicBoolean();
	/** 0 both views, 1 only the article view, 2 only the web view. */
	private int type;

	protected OfflineTask(OfflineSource source) {
		// A null source means downloads are made only while space is available.
		this.source = source != null ? source : OfflineSource.ONLY_WHEN_SPACE_AVAILABLE;
	}

	/** The batch's items. */
	protected abstract void execute() throws Exception;

	/** Limits the batch to one view: 1 the article view, 2 the web view, 0 both. */
	public void setSource(int type) {
		this.type = type;
	}

	/** Runs the batch once, in the background. */
	public void start() {
		// The flag turns any second start into a no-op, so a batch object never runs twice, even
		// after it has finished.
		if (started.compareAndSet(false, true)) thread.execute(this);
	}

	@Override
	public void run() {
		if (cancelled.get()) return;
		try {
			execute();
		} catch (Exception e) {
			Log2.logException(e);
		} finally {
			// Placed in finally so listeners hear that the sync ended whether execute returned
			// normally, threw, or queued nothing.
			OfflineManager.clearSyncTask();
			OfflineManager.notifyListeners();
		}
	}

	/** Stops the batch; items already queued keep downloading. */
	public void abort() {
		cancelled.set(true);
	}

	public boolean isCancelled() {
		return cancelled.get();
	}

	/** The items a sync covers: those in the list (unread), newest first. */
	protected ItemQuery getQuery() {
		return new ItemQuery.Builder().sort("newest").withDefaults().build();
	}

	/** Queues both views of the item, at the usual priorities, as a background download. */
	protected void save(Item2 item) {
		save(item, 1, 3, false, false);
	}

	/**
	 * Queues the item's downloads.
	 *
	 * @param textPriority priority of the article view's download
	 * @param webPriority priority of the web view's download
	 * @param active true when the user asked for it: it goes to the prefetch queue, which is not
	 *               paused, instead of the background download queue
	 * @param downloadImages whether the item's images are saved with the page
	 */
	protected void save(Item2 item, int textPriority, int webPriority, boolean active, boolean downloadImages) {
		if (item == null || cancelled.get()) return;
		// Type 0 queues both changes, 1 only the MarkupTask and 2 only the OfflineChange; any
		// other value queues nothing. Both changes are built from the same source and item.
		if (type == 0 || type == 1) submit(new MarkupTask(1, textPriority, source, item, true), active, downloadImages);
		if (type == 0 || type == 2) submit(new OfflineChange(2, webPriority, source, item, true), active, downloadImages);
	}

	private void submit(OfflineChange change, boolean active, boolean downloadImages) {
		change.setDownloadImages(downloadImages);
		// Only a change that a queue accepted is marked as counted and raises OfflineManager's
		// counts. A refused change leaves the counts as they were.
		boolean queued = active ? OfflineManager.submitPrefetch(change) : OfflineManager.submitDownloadRequest(change);
		if (queued) {
			change.setCounted(true);
			OfflineManager.incrementCounts();
		}
	}
}
