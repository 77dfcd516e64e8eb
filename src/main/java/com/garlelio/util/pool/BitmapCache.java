package com.garlelio.util.pool;

import android.graphics.BitmapFactory;

import com.garlelio.util.json.IoUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Guards the image files of the disk cache: a file is opened by one user at a time (others wait),
 * so an image is not read while it is being written. Closing the entry lets the next user in.
 */
public class BitmapCache {

	/**
	 * A lock for each path, with a count of users holding or waiting for it, so the map entry goes
	 * when the last leaves.
	 */
	private static class Lock {
		final ReentrantLock lock = new ReentrantLock();
		int users;
	}

	private final HashMap<String, Lock> locks = new HashMap<>();

	public IoUtils.Entry openFile(File file) {
		return openPath(file.getAbsolutePath());
	}

	/** Waits until no one else has the file open, and opens it. */
	public IoUtils.Entry openPath(final String path) {
		final Lock lock;
		synchronized (locks) {
			Lock l = locks.get(path);
			if (l == null) {
				l = new Lock();
				locks.put(path, l);
			}
			// Counted under the map's monitor before waiting, so another user's close cannot
			// remove this lock meanwhile.
			l.users++;
			lock = l;
		}
		lock.lock.lock();
		return new IoUtils.Entry() {
			private boolean closed;

			/** Throws when the file is missing or holds no readable image. */
			@Override
			public void check() throws IOException {
				File file = new File(path);
				if (!file.isFile() || file.length() == 0) {
					throw new IOException("no cached image at " + path);
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				if (options.outWidth <= 0 || options.outHeight <= 0) {
					throw new IOException("unreadable cached image at " + path);
				}
			}

			@Override
			public void close() {
				if (closed) {
					return;
				}
				closed = true;
				// Only the opening thread may unlock, otherwise ReentrantLock throws
				// IllegalMonitorStateException.
				lock.lock.unlock();
				synchronized (locks) {
					if (--lock.users == 0) {
						locks.remove(path);
					}
				}
			}
		};
	}
}
