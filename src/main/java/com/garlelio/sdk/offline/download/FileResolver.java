/*
 * Resolves a url to the local file holding its offline copy and reports it through a Callback.
 * resolveFile fetches the item for the url. When the fetch completes, it takes the item's article
 * path, or the bare url's path when no item came back. If the copy is already there, the callback
 * gets the file at once. Otherwise the resolver registers as an offline listener, starts a
 * download and answers once a matching offline change arrives. An item with offline status -2, or
 * a store error, goes to onFailed.
 */
package com.garlelio.sdk.offline.download;

import com.garlelio.sdk.db.task.ItemFetcher;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.Item3;
import com.garlelio.sdk.item.ItemChangeNotifier;
import com.garlelio.sdk.offline.cache.CacheException;
import com.garlelio.sdk.offline.cache.CacheManager;
import com.garlelio.sdk.offline.cache.OfflineSource;
import com.garlelio.util.android.work.WorkItem;

import java.io.File;

public class FileResolver implements ItemChangeNotifier.OfflineListener, WorkItem.RequestListener {

	public static void resolveFile(String url, Callback cb) {
		new FileResolver(cb).resolveUrl(url);
	}

	private FileResolver(Callback cb) {
		this.callback = cb;
	}


	private void resolveUrl(String url) {
		this.url = url;
		startLoad(new ItemFetcher(url));
	}

	private void startLoad(ItemFetcher fetcher) {
		fetcher.addListener(this, true);
		fetcher.send();
	}

	@Override
	public void onComplete(WorkItem request, boolean cancelled) {
		Item3 item = ((ItemFetcher) request).getItem();
		try {
			resolveItem(item);
		} catch (CacheException e) {
			callback.onFailed();
		}
	}

	private void resolveItem(Item2 item) throws CacheException {
		String dir;
		if (item != null) {
			if (item.getOfflineStatus() == -2) {
				callback.onFailed();
				return;
			}

			dir = CacheManager.getStore().getItemPath(item.getUrl());
		} else {
			dir = CacheManager.getStore().getUrlPath(url);
		}


		File file = new File(dir);
		// An item is judged by its downloaded flag, a bare url only by whether the file already
		// exists.
		if (item != null ? item.isDownloaded() : file.exists()) {
			callback.onResolved(file);
		} else {
			this.item = item;
			this.file = file;
			// Registered before the download is started, so a change raised while submitting is
			// still seen.
			ItemChangeNotifier.addOfflineListener(this);
			if (item != null) {
				com.garlelio.sdk.offline.OfflineManager.submitItemSync(item, 1, true, true, OfflineSource.ALWAYS, false);
			} else {
				com.garlelio.sdk.offline.OfflineManager.saveLink(url, false);
			}
		}
	}

	@Override
	public boolean handleOfflineChange(OfflineChange change, boolean currentState) {
		// A change that carries an item is matched by url against the resolved item; otherwise the
		// change's item id is compared with the requested url.
		if (item != null
				&& change.getItem() != null) {
			Item2 modified = change.getItem();
			if (item.getUrl().equals(modified.getUrl())) {
				callback.onResolved(file);
				return true;
			}
		} else if (url.equals(change.getItemId())) {
			callback.onResolved(file);
			return true;
		}
		return false;
	}

	public void onOfflineReset() { }

	public interface Callback {
		void onResolved(File file);
		void onFailed();
	}


	private final Callback callback;
	private String url;
	private Item2 item;
	private File file;
}
