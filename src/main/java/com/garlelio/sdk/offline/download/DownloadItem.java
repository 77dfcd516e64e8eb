package com.garlelio.sdk.offline.download;

import android.util.SparseArray;

import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemImage;
import com.garlelio.sdk.item.ItemStylesheet;
import com.garlelio.sdk.offline.OfflineOperations;
import com.garlelio.sdk.offline.SaveTask;
import com.garlelio.sdk.offline.TimedTask;
import com.garlelio.sdk.offline.cache.CacheException;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk.offline.cache.OfflineManager;
import com.garlelio.sdk.offline.cache.OfflineSource;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.garlelio.sdk.offline.queue.OfflineWorker;
import com.garlelio.sdk.offline.rewrite.CssRewriter;
import com.garlelio.sdk.offline.rewrite.FileSaveTask;

/**
 * One download whose steps run in a fixed order: get queues, fetch, process, then write. Asset
 * callbacks arrive later from the process and write queues.
 */
public abstract class DownloadItem extends OfflineRequest implements OfflineOperations {
	public DownloadItem(int kind, int priority, OfflineSource source, Item2 item, boolean cached) {
		super(priority, source);

		url = null;
		markup = null;
		markupData = null;
		baseUrl = null;
		referrer = null;
		allowRestart = false;

		this.item = item;
		itemId = item.getId();
		this.kind = kind;
		cacheable = cached;

		onInit();
	}

	public DownloadItem(int kind, int priority, String itemId, boolean cached, OfflineSource source) {
		super(priority, source);

		url = null;
		markup = null;
		markupData = null;
		baseUrl = null;
		referrer = null;
		allowRestart = false;

		this.item = null;
		this.itemId = itemId;
		this.kind = kind;
		cacheable = cached;

		onInit();
	}

	protected void onInit() {
		// Hook for subclasses
	}

	@Override
	protected void doWork() throws Exception {
		// This must run first. The later steps submit to processors and writers, which are only
		// set here.
		loadQueueSet();
		fetchAssets();
		processAssets();
		// The assets are saved before the markup, which ends the download once it is written.
		if (processors != null) processors.await();
		writeAssets();
		if (writers != null) writers.await();
	}

	protected void loadQueueSet() throws Exception {
		queueSet = com.garlelio.sdk.offline.OfflineManager.submitDownload(kind, this);
		if (queueSet != null) {
			processors = queueSet.getProcessQueue();
			writers = queueSet.getWriteQueue();

			prepared = true;

			if (item != null) item.setDownloading(true);

			if (DEBUG_LOG) log("onPreProcess");
		} else {
			// could not get a queue set
			abort();

			if (DEBUG_LOG) log("could not get a queueset");
		}
	}

	@Override
	protected void backgroundOnComplete(boolean success, Throwable t) {
		// Clears the queues and per-download buffers so a finished item holds no markup, images or
		// stylesheets.
		super.backgroundOnComplete(success, t);

		if (DEBUG_LOG) log("backgroundOnComplete");

		releaseQueues();

		markup = null;
		markupData = null;
		stylesheets = null;
		images = null;
		prepared = false;
	}

	private void releaseQueues() {
		if (DEBUG_LOG) log("releaseQueues");

		if (queueSet != null) {
			queueSet.release();
		}

		queueSet = null;
		processors = null;
		writers = null;
	}

	abstract protected void fetchAssets() throws Exception;

	abstract protected void processAssets();

	abstract protected void writeAssets();

	abstract public int getDownloadType();



	protected void writeMarkupToFile() {
		if (DEBUG_LOG) log("writeMarkupToFile ");

		if (markup != null) {
			String path = markupPath();
			if (path == null) {
				finish(-4);
				return;
			}
			// Removes any earlier entry for this page before the new markup is written.
			OfflineManager.deleteKey(path, resolveSource());
			FileSaveTask w = new FileSaveTask(this, 1,
					markup, path, charset != null ? charset : "UTF-8", null);
			writers.enqueue(w);
		} else {
			// -1 is the reason logged as "Markup was null".
			finish(-1);
		}
	}

	/**
	 * Where the markup is written in the storage location: an item's article view (kind 1) or web
	 * view (kind 2), or the copy of a bare url. Null when the storage location is unavailable.
	 */
	protected String markupPath() {
		try {
			com.garlelio.sdk.offline.cache.OfflineReader store = com.garlelio.sdk.offline.cache.CacheManager.getStore();
			if (item == null) return store.getUrlPath(url);
			return kind == 2 ? store.getWebPath(url) : store.getItemPath(url);
		} catch (CacheException e) {
			Log2.logException(e);
			return null;
		}
	}

	/** The markup after its references were rewritten to the offline copies; this is what is written. */
	public void onMarkupProcessed(String processed) throws Exception {
		if (processed != null) markup = processed;
	}

	/**
	 * Callback for the FileSaveTask when the markup is finished
	 */
	public void onMarkupFinished(int result) {
		if (DEBUG_LOG) log("markupFinished " + result);

		finish(result);
	}

	/**
	 * Queues an individual attachment url for download
	 */
	public boolean requestAsset(OfflineItemInfo info, int kind, ProfileImageOptions defaultSource) {
		if (DEBUG_TRACE) log("requestAsset");

		// Nothing is counted or skipped once the item can no longer continue.
		if (!canContinue()) return false;

		if (defaultSource == null) defaultSource = resolveSource();

		// Images (kind 1) and stylesheets (kind 2) are capped per item, anything else is skipped
		if (kind == 1 && imageRequests < 150 || kind == 2 && stylesheetRequests < 20) {
			SaveTask s = OfflineManager.createSaveTask(info, cacheable, this, defaultSource);
			// A null save task returns false without counting the asset or marking it skipped.
			if (s == null) return false;
			processors.enqueue(s);

			if (kind == 1) {
				imageRequests++;
			} else if (kind == 2) {
				stylesheetRequests++;
			}
			return true;
		}

		OfflineManager.skipAsset(info, defaultSource);
		return false;
	}

	/**
	 * Picks the asset options for this item, falling back to temporary ones
	 */
	protected ProfileImageOptions resolveSource() {
		String id = null;
		if (item != null) {
			id = item.getAssetKey();
		}

		if (Item2.isValidKey(id)) {
			return ProfileImageOptions.forKey(id);
		} else {
			return ProfileImageOptions.temp();
		}
	}

	/**
	 * Callback for an image saved from the interwebs
	 */
	@Override
	public void onImageAssetFinished(boolean success, SaveTask.ItemCallback cb, OfflineItemInfo info) {
		if (DEBUG_TRACE) log("imageAssetFinished");

		if (!canContinue()) return;

		byte[] data = cb.getData();
		// Failed or empty downloads are dropped without finishing the item.
		if (success && data != null) {
			FileSaveTask f = new FileSaveTask(this, 0, data, info.getPath(), info);
			writers.enqueue(f);
		}
	}

	/**
	 * Callback for a stylesheet saved from the interwebs
	 */
	@Override
	public void onStylesheetAssetFinished(boolean success, SaveTask.ItemCallback cb, String key, OfflineItemInfo info) {
		if (DEBUG_TRACE) log("stylesheetAssetFinished");

		if (!canContinue()) return;

		String text = cb.getText();

		// Empty stylesheet text is not rewritten or written.
		if (success && text != null && info != null && text.length() > 0) {
			try {
				CssRewriter cssProcessor = new CssRewriter(this, text, key, info);

				processors.enqueue(cssProcessor);
			} catch (CacheException e) {
				// The callback cannot throw checked exceptions, so the failure is rethrown
				// unchecked.
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public void onAssetFinished(boolean success, SaveTask.ItemCallback cb, String key, boolean favorite) {
		// nothing to do
	}

	/**
	 * Callback for a stylesheet that has been processed for urls
	 */
	public void onStylesheetProcessed(CssRewriter cp) throws Exception {
		if (DEBUG_TRACE) log("stylesheetProcessed");

		if (!canContinue()) return;

		FileSaveTask w = new FileSaveTask(this, 0,
				cp.getContent(), cp.getParent().getPath(), cp.getParent().getCharset(),
				cp.getParent());
		writers.enqueue(w);
	}

	/**
	 * Only the first call counts; later calls return at once. Reasons other than 1 and -2 are
	 * stored as -1, so -3 is kept as -1, while the log still shows the reason passed in. Only 1
	 * sets succeeded.
	 */
	protected void finish(int reason) {
		if (DEBUG_LOG) log("finish " + reason);

		if (finished.get()) {
			if (DEBUG_LOG) log("alreadyFinished");
			return;
		}

		if (DEBUG_LOG) {
			if (writers.isBusy()) {
				log("finishing, but writers still executing");
			}
			if (processors.isBusy()) {
				log("finishing, but processers still executing");
			}
		}

		finishing.set(true);
		finished.set(true);

		switch (reason) {
		case 1:
			finishReason = 1;
			succeeded = true;
			break;
		case -2:
			finishReason = -2;
			break;
		default:
			finishReason = -1;
		}

		if (DEBUG_LOG) logFinishReason(reason, getDownloadType(), getItemId());
	}

	/**
	 * After finish, asset callbacks are ignored unless allowRestart is set.
	 */
	protected boolean canContinue() {
		return !isCancelled()
				&& !isAborted()
				&& (!finishing.get() || allowRestart);
	}

	@Override
	public void cancel() {
		if (DEBUG_LOG) log("cancel");

		// Cancelling also frees the queues and clears the item's downloading flag.
		super.cancel();

		releaseQueues();

		if (item != null) item.setDownloading(false);
	}

	/** The page's url. */
	public String getUrl() {
		return url;
	}

	public String getItemId() {
		return itemId;
	}

	public Item2 getItem() {
		return item;
	}


	public void handleJson(String json) throws Exception { }



	/** 1 the article view, 2 the web view. */
	public int getType() {
		return kind;
	}

	/** Why the download ended: 1 success, -2 not available offline, -1 any other failure. */
	public int getReason() {
		return finishReason;
	}

	/** What else the download found beside the markup: its content type. */
	public Object getExtras() {
		return contentType;
	}

	/** Failed for a reason other than the page being unavailable offline. */
	public boolean hasError() {
		return !succeeded && finishReason != -2;
	}

	public boolean isSuccess() {
		return succeeded;
	}

	public int getErrorCode() {
		return finishReason;
	}

	/** Whether this download was added to the manager's active and queued counts. */
	public boolean isCounted() {
		return counted;
	}

	public void setCounted(boolean counted) {
		this.counted = counted;
	}

	/** The markup writer's result (1 saved, -4 nothing to write, -5 write failed); ends the download. */
	public void setSaveStatus(int status) {
		onMarkupFinished(status);
	}

	public int getFinishReason() {
		return finishReason;
	}

	public String getContentType() {
		return contentType;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public SparseArray<ItemImage> getImages() {
		return images;
	}

	public SparseArray<ItemStylesheet> getStylesheets() {
		return stylesheets;
	}

	public void logFinishReason(int reason, int mode, String id) {
		String msg;

		// Labels the reason for the debug log only. Codes other than the six listed log as
		// "unknown".
		switch (reason) {
		case 1:
			msg = "Success";
			break;
		case -1:
			msg = "Markup was null";
			break;
		case -3:
			msg = "File Download Failed";
			break;
		case -2:
			msg = "File Download Invalid";
			break;
		case -4:
			msg = "Writer wasn't attempted";
			break;
		case -5:
			msg = "Writer failed";
			break;
		default:
			msg = "unknown";
		}
		if (DEBUG_LOG) log("finish reason " + msg);
	}

	public void log(String message) {
		logMessage(message, false);
	}

	public void logMessage(String message, boolean b) {
		String itemUrl = null;
		if (item != null) itemUrl = item.getUrl();
		if (b) {
			Log2.error("Downloaders", "=== " + message);
		} else {
			Log2.info("Downloaders", "=== " + message);
		}
		Log2.debug("Downloaders",
				getDownloadType() + " " + itemId + " " + itemUrl + " " + getPriority() + " " + kind);
		Log2.debug("Downloaders", (markup != null) + " " + state.get() + " " + finished + " " + finishing + " " + finishReason);
	}


	protected String url;
	protected final Item2 item;
	protected final String itemId;

	protected String markup;
	protected byte[] markupData;
	protected String baseUrl;
	/** The markup's character encoding, as the page declared it. */
	protected String charset;
	private boolean counted;
	protected String referrer;
	protected String contentType;
	protected boolean allowRestart;

	protected SparseArray<ItemImage> images;
	protected SparseArray<ItemStylesheet> stylesheets;

	private int imageRequests;
	private int stylesheetRequests;

	protected final boolean cacheable;
	protected OfflineWorker queueSet;
	protected TimedTask processors;
	protected TimedTask writers;
	protected int finishReason;
}
