package com.garlelio.sdk.util.storage;

import android.content.Context;

import com.garlelio.sdk.offline.cache.CacheException;

import java.io.File;

/**
 * A place on the device where the offline cache can be written.
 */
public abstract class StorageVolume {

	public enum StorageType {
		INTERNAL,
		EXTERNAL,
		REMOVABLE
	}

	public enum AvailabilityState {
		READY,
		MISSING_PERMISSION,
		UNAVAILABLE
	}

	private final Context context;
	private final StorageType type;

	protected StorageVolume(Context context, StorageType type) {
		// The application context is kept when there is one, so a long-lived volume holds no
		// activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.type = type;
	}

	protected Context getContext() {
		return context;
	}

	public StorageType getType() {
		return type;
	}

	public abstract String getPath() throws CacheException;

	public abstract AvailabilityState getState();

	public abstract StorageManager.PermissionState getPermission();

	public boolean isAvailable() {
		return getState() == AvailabilityState.READY;
	}

	/** Bytes this app may still write on the volume. */
	public long getFreeSpace() throws CacheException {
		// This is usable space, not free space: what this app may write. It is 0 when the path
		// names no partition.
		return new File(getPath()).getUsableSpace();
	}

	public boolean containsPath(String path) {
		if (path == null) return false;
		try {
			String root = new File(getPath()).getAbsolutePath();
			String other = new File(path).getAbsolutePath();
			// The separator check keeps a sibling such as "/data/cache2" from counting as inside
			// "/data/cache". A path equal to the root counts as inside.
			return other.equals(root) || other.startsWith(root + File.separator);
		} catch (CacheException e) {
			return false;
		}
	}

	public CharSequence getDescription(Context context) {
		try {
			return getPath();
		} catch (CacheException e) {
			return null;
		}
	}

	public boolean isSame(StorageVolume other) {
		// Volumes of different types never match, even when their paths are the same.
		if (other == null || other.type != type) return false;
		try {
			return getPath().equals(other.getPath());
		} catch (CacheException e) {
			return false;
		}
	}
}
