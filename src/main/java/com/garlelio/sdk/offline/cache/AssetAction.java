/*
 * Builds deferred cache operations to run later against an ActionLog. Each factory returns an
 * anonymous subclass that captures its arguments, and its execute applies them to the log. The
 * static helpers convert between absolute file paths and cache keys. A key is a path relative to
 * the store's root path.
 */
package com.garlelio.sdk.offline.cache;

import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.debug.Log2;

import java.io.File;

public abstract class AssetAction {

	public abstract void execute(ActionLog queue) throws Exception;

	public static AssetAction forUserFile(final ProfileImageOptions u, final String file) {
		if (u == null || u.key == null) {
			Log2.assertWithReport("missing user ", true);
		}
		return new AssetAction() {
			@Override
			public void execute(ActionLog queue) throws Exception {
				String key = toRelativeKey(file);
				queue.ensureAsset(key);
				queue.removeAssetUser(key, u);
			}
		};
	}


	public static AssetAction apply(final ProfileImageOptions u) {
		return new AssetAction() {
			@Override
			public void execute(ActionLog queue) throws Exception {
				queue.removeUser(u);
			}
		};
	}


	public static AssetAction withTimestamp(final String absolutePath, final long timestamp) {
		return new AssetAction() {
			@Override
			public void execute(ActionLog queue) throws Exception {
				queue.updateAsset(toRelativeKey(absolutePath), timestamp);
			}
		};
	}


	/**
	 * <b>Must</b> be a full path to a file already saved to the cache
     */
	public static String toRelativeKey(String path) throws CacheException {
		// The +1 skips the separator after the root, so a root "/data/cache" (length 11) and path
		// "/data/cache/img/a.png" give "img/a.png".
		return path.substring(CacheManager.getStore().getRootPath().length() + 1);
	}


	public static String toFullPath(String assetKey) throws CacheException {
		// This is the inverse of toRelativeKey.
		return CacheManager.getStore().getRootPath() + File.separator + assetKey;
	}
}
