package com.garlelio.sdk.util.storage;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.garlelio.sdk.offline.cache.CacheException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the storage volumes the offline cache can use.
 */
public class StorageManager {

	public enum LocationType {
		/** Only the app's internal storage can be used. */
		INTERNAL_ONLY,
		/** The primary external storage is built in (emulated), not a card. */
		EXTERNAL_AS_PUBLIC_INTERNAL,
		/** The primary external storage is a removable card. */
		EXTERNAL_AS_REMOVABLE
	}

	public enum PermissionState {
		GRANTED,
		NOT_GRANTED,
		GRANTED_BUT_FILE_SYSTEM_DENIED
	}

	public static InternalStorageLocation getInternal(Context context) {
		return new InternalStorageLocation(context);
	}

	public static ExternalStorageLocation getExternal(Context context) {
		return new ExternalStorageLocation(context);
	}

	public static RemovableStorageLocation getRemovable(String path) {
		// Only a path is given, so the volume takes the application's context.
		return new RemovableStorageLocation(com.garlelio.app.App.getApp().getContext(), new File(path));
	}

	/**
	 * The app's directories on secondary volumes (cards), the primary one left out.
	 */
	public static List<RemovableStorageLocation> getRemovable(Context context) {
		List<RemovableStorageLocation> out = new ArrayList<>();
		File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
		// Index 0 is the primary external volume, which getExternal covers. Null entries are
		// volumes not available right now.
		for (int i = 1; i < dirs.length; i++) {
			if (dirs[i] != null) out.add(new RemovableStorageLocation(context, dirs[i]));
		}
		return out;
	}

	public static StorageVolume getDefaultLocation(Context context) {
		return getInternal(context);
	}

	public static List<StorageVolume> getAll(Context context) {
		List<StorageVolume> out = new ArrayList<>();
		out.add(getInternal(context));
		// The primary external volume is listed only while it is mounted. Cards are listed
		// regardless, from the directories Android returns.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			out.add(getExternal(context));
		}
		out.addAll(getRemovable(context));
		return out;
	}

	public static LocationType getLocationType(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return LocationType.INTERNAL_ONLY;
		}
		// When mounted, a removable primary volume is a card; otherwise it is built-in, emulated
		// storage.
		return Environment.isExternalStorageRemovable() ? LocationType.EXTERNAL_AS_REMOVABLE : LocationType.EXTERNAL_AS_PUBLIC_INTERNAL;
	}

	/**
	 * The app's own directories on shared storage need no permission; what remains is whether
	 * the file system lets the app write there.
	 */
	public static PermissionState checkPermission(StorageVolume volume) {
		try {
			File dir = new File(volume.getPath());
			// A missing directory is created first. If it can't be created, or exists but can't be
			// written, the file system refuses.
			if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
				return PermissionState.GRANTED;
			}
			return PermissionState.GRANTED_BUT_FILE_SYSTEM_DENIED;
		} catch (CacheException e) {
			return PermissionState.NOT_GRANTED;
		}
	}
}
