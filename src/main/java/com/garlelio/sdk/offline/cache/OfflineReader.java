package com.garlelio.sdk.offline.cache;

import com.garlelio.sdk.util.storage.StorageVolume;

import java.io.File;

/**
 * The offline cache on one storage volume: where pages and their assets are written.
 */
public class OfflineReader {

	private final StorageVolume volume;
	private final String root;

	public OfflineReader(StorageVolume volume) throws CacheException {
		this.volume = volume;
		File dir = new File(volume.getPath(), "RIL_offline");
		// An existing folder is reused. mkdirs also creates missing parents, and if the folder
		// cannot be made the constructor throws, so every reader had its folder at setup.
		if (!dir.isDirectory() && !dir.mkdirs()) throw new CacheException("cannot create " + dir);
		this.root = dir.getAbsolutePath();
	}

	public StorageVolume getVolume() {
		return volume;
	}

	public String getRootPath() {
		return root;
	}

	/** The offline database file kept beside the cached pages. */
	public String getPath() {
		return root + File.separator + "offline.db";
	}

	/** The saved page of an item, by its url. */
	public String getItemPath(String url) {
		// The article view and the web view of an item share one folder keyed by the url. Deleting
		// that folder removes both views at once.
		return root + File.separator + "RIL_pages" + File.separator + OfflineItemInfo.keyFor(url) + File.separator + "text.html";
	}

	/** The saved web view (the page as the site serves it) of an item, by its url. */
	public String getWebPath(String url) {
		return root + File.separator + "RIL_pages" + File.separator + OfflineItemInfo.keyFor(url) + File.separator + "web.html";
	}

	/** The saved copy of any other url. */
	public String getUrlPath(String url) {
		// Assets are flat files under RIL_assets, outside any page folder, so removing a page
		// folder leaves its assets in place.
		return root + File.separator + "RIL_assets" + File.separator + OfflineItemInfo.keyFor(url);
	}

	/** The cache folder was removed from the volume after it was set up (for example by the user). */
	public boolean isMissing() {
		return !new File(root).isDirectory();
	}

	/** Nothing is held open between reads; kept so the store can be swapped for another volume. */
	public void close() {
	}
}
