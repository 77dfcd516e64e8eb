package com.garlelio.sdk.offline.download;

import android.util.SparseArray;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemImage;
import com.garlelio.sdk.item.ItemVideo;
import com.garlelio.sdk.offline.SaveTask;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk.offline.cache.OfflineSource;
import com.garlelio.sdk.offline.rewrite.MarkupProcessRequest;

import java.util.Iterator;

/**
 * Downloads one saved page for reading offline: fetches its markup, queues its images when asked
 * to, and writes the markup to the offline cache in the storage location. Kind 1 is the article
 * view, kind 2 the web view (see {@link com.garlelio.sdk.offline.OfflineManager#onDownloadComplete}).
 */
public class OfflineChange extends DownloadItem {

	private SparseArray<ItemVideo> videos;
	private boolean downloadImages;
	private volatile boolean removed;
	private boolean counted;

	/** A download of a url that is not (yet) an item in the list. */
	public OfflineChange(int kind, int priority, String url, boolean cached, OfflineSource source) {
		super(kind, priority, url, cached, source);
		// fetchAssets reads this field, so both constructors must set it.
		this.url = url;
	}

	/** A download of an item of the list. */
	public OfflineChange(int kind, int priority, OfflineSource source, Item2 item, boolean cached) {
		super(kind, priority, source, item, cached);
		this.url = item.getUrl();
		// Images and videos are keyed by their ids in the item's JSON (see toImages).
		this.images = toImages(item.toJson().get("images"));
		this.videos = toVideos(item.toJson().get("videos"));
	}

	/** Whether the item's images are downloaded with the page. */
	public OfflineChange setDownloadImages(boolean downloadImages) {
		this.downloadImages = downloadImages;
		return this;
	}

	@Override
	protected void fetchAssets() throws Exception {
		// A cancelled download, or one with no url, ends as a failure (-1).
		if (!canContinue() || url == null) {
			finish(-1);
			return;
		}
		SaveTask.ItemCallback result = SaveTask.download(new SaveTask.FetchRequest(url, 0), true, false);
		// A null result, or one with no text, is not saved.
		if (result == null || result.getText() == null || result.getText().isEmpty()) {
			// A page that answered but had nothing to save is "not available offline" (-2).
			finish(result != null && result.getStatus() == 3 ? -2 : -1);
			return;
		}
		markup = result.getText();
		contentType = result.getMimeType();
		charset = result.getCharset();
		// Relative links in the markup resolve against the requested url.
		baseUrl = url;
		referrer = url;
	}

	/**
	 * Points the page's stylesheets (and its images, when asked for) at the offline cache and
	 * queues their downloads; the item's listed images are queued as well.
	 */
	@Override
	protected void processAssets() {
		// Nothing is rewritten once cancelled or when no markup was fetched.
		if (!canContinue() || markup == null) return;
		try {
			// "1" and "0" match what MarkupProcessRequest parses. A failed rewrite is only logged,
			// and the listed images are still queued.
			new MarkupProcessRequest(this, markup, downloadImages ? "1" : "0").runNow();
		} catch (Exception e) {
			Log2.logException(e);
		}
		if (!downloadImages || images == null) return;
		for (int i = 0; i < images.size(); i++) {
			ItemImage image = images.valueAt(i);
			// canContinue is checked for each image, so a cancel stops the queuing partway.
			if (image.getSrc() != null && canContinue()) {
				requestAsset(OfflineItemInfo.create(image.getSrc(), OfflineItemInfo.TYPE_IMAGE), 1, null);
			}
		}
	}

	@Override
	protected void writeAssets() {
		// Once finished, the markup is not written.
		if (finished.get()) return;
		writeMarkupToFile();
	}

	/** Records the download's outcome on the item and tells the listeners. */
	@Override
	protected void onComplete(boolean success, Throwable error) {
		super.onComplete(success, error);
		// This is the OfflineManager of the offline package, not the one in offline.cache.
		com.garlelio.sdk.offline.OfflineManager.onDownloadComplete(this);
	}

	@Override
	public int getDownloadType() {
		// The kind from the constructor: 1 for the article view, 2 for the web view.
		return kind;
	}

	public SparseArray<ItemVideo> getVideos() {
		return videos;
	}

	/** The item left the list while this was queued; nothing of it is kept. */
	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved() {
		// Set before cancel, so anything reacting to the cancel already sees the item as removed.
		// The field is volatile because other threads read it.
		removed = true;
		cancel();
	}

	private static SparseArray<ItemImage> toImages(JsonNode node) {
		SparseArray<ItemImage> out = new SparseArray<>();
		if (node == null) return out;
		Iterator<JsonNode> it = node.elements();
		int i = 0;
		while (it.hasNext()) {
			JsonNode n = it.next();
			// The key is image_id when present, otherwise a running count of object entries. For
			// example, a third object with no id gets 3. Entries that are not objects are skipped
			// and do not advance the count. A later entry with an equal key replaces the earlier
			// one.
			if (n instanceof ObjectNode) out.put(n.path("image_id").asInt(++i), new ItemImage((ObjectNode) n));
		}
		return out;
	}

	private static SparseArray<ItemVideo> toVideos(JsonNode node) {
		SparseArray<ItemVideo> out = new SparseArray<>();
		if (node == null) return out;
		Iterator<JsonNode> it = node.elements();
		int i = 0;
		while (it.hasNext()) {
			JsonNode n = it.next();
			// The same keying as toImages, using video_id.
			if (n instanceof ObjectNode) out.put(n.path("video_id").asInt(++i), new ItemVideo((ObjectNode) n));
		}
		return out;
	}
}
