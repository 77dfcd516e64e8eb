package com.garlelio.sdk.offline;

import com.garlelio.sdk.offline.cache.OfflineItemInfo;

/**
 * What a download hears from the saves of its page and assets.
 */
public interface OfflineOperations {

	/** True once the download was stopped; saves for it then end at once. */
	boolean isStopped();

	/**
	 * Called for each image asset saved or failed; info is that image's cache entry.
	 */
	void onImageAssetFinished(boolean success, SaveTask.ItemCallback callback, OfflineItemInfo info);

	void onStylesheetAssetFinished(boolean success, SaveTask.ItemCallback callback, String key, OfflineItemInfo info);

	/**
	 * @param notFound whether the server answered that there is nothing to save
	 */
	void onAssetFinished(boolean success, SaveTask.ItemCallback callback, String key, boolean notFound);
}
