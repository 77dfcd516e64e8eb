/*
 * Returns a decoded bitmap for an image task: at once when the sized file can be read, or
 * otherwise from a two-thread pool that reports to the task's listener. The background path
 * downloads the source file if it is missing and allowed, runs the sizing task, and decodes the
 * sized file. Downloads are serialized by the class lock and written to a partial path that is
 * renamed into place only when complete.
 */
package com.garlelio.sdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.event.EventBus;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk2.network.client.RequestBuilder;
import com.garlelio.util.android.bitmap.BitmapResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Gets the bitmap an image task asks for: the sized copy in the cache if it is there, else the
 * source is fetched (when the network is allowed), sized by {@link BitmapCacheTask} and read.
 */
public class ImageTaskResolver {

	/**
	 * Two threads named "images", so at most two resolves run at once; the rest wait in the pool's
	 * queue.
	 */
	private static final ExecutorService workers = Executors.newFixedThreadPool(2, r -> new Thread(r, "images"));

	/**
	 * The bitmap if its sized copy is already cached; otherwise null, and the work is started in
	 * the background with the task's listener told of the result.
	 */
	public static BitmapResource resolve(final PooledImageTask task) {
		// The sized file is read here only when create returns no sizing task; a missing or
		// undecodable file falls through to the background path.
		if (BitmapCacheTask.create(task) == null) {
			BitmapResource cached = read(task);
			if (cached != null) return cached;
		}
		workers.execute(() -> {
			BitmapResource result = null;
			try {
				result = resolveNow(task);
			} catch (Throwable t) {
				// Any failure, even an Error, is logged and reaches the listener as an
				// unsuccessful null result.
				Log2.logException(t);
			}
			PooledImageTask.TaskListener listener = task.getListener();
			if (listener != null) {
				listener.onResult(task, result != null, result);
			} else if (result != null) {
				// With no listener, nothing else holds the bitmap, so it is released here.
				result.release(false);
			}
		});
		return null;
	}

	/** Does the whole work on the calling thread; null if the image can't be had. */
	public static BitmapResource resolveNow(PooledImageTask task) {
		OfflineItemInfo source = task.getSource();
		if (!new File(source.getPath()).exists()) {
			// A missing source is fetched only if the task is not cache-only, the network is
			// allowed, and the download succeeds; otherwise the result is null.
			if (task.isCacheOnly() || !task.isNetworkAllowed() || !download(source)) return null;
		}
		BitmapCacheTask sizing = BitmapCacheTask.create(task);
		// Sizing runs on this thread before the read, so read sees the file it writes.
		if (sizing != null) sizing.execute();
		return read(task);
	}

	private static BitmapResource read(PooledImageTask task) {
		File sized = new File(task.getFilePath());
		if (!sized.exists()) return null;
		Bitmap bitmap = BitmapFactory.decodeFile(sized.getAbsolutePath());
		// decodeFile gives null for a file it can't decode, and that becomes a null result.
		return bitmap != null ? new BitmapResource(bitmap) : null;
	}

	/** Writes the source url's body to the source's path; false if it failed. */
	private static synchronized boolean download(final OfflineItemInfo source) {
		final File target = new File(source.getPath());
		// Checked again under the lock, because another thread may have finished this download
		// while this one waited.
		if (target.exists()) return true;
		File dir = target.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) return false;
		final File part = new File(source.getDownloadPath());
		try {
			// The body is copied into the partial file; a non-200 reply writes nothing, so the
			// check below finds no part file and returns false.
			EventBus.getNetworkClient().get(new RequestBuilder(source.getUrl()), (InputStream in, com.garlelio.sdk2.network.client.NetworkClient.Response response) -> {
				if (response.getStatusCode() != 200) return null;
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
				} finally {
					out.close();
				}
				return part;
			});
		} catch (Exception e) {
			Log2.logException(e);
			// Removes any half-written part file so a later attempt starts fresh.
			part.delete();
			return false;
		}
		// The source path only ever receives a fully copied file.
		return part.exists() && part.renameTo(target);
	}
}
