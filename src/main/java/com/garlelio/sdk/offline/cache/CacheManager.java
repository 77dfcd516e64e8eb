package com.garlelio.sdk.offline.cache;

import android.content.Context;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.ToastUtil;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.db.task.ClearOfflineTask;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.item.ItemChangeNotifier;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.user.UserLifecycle;
import com.garlelio.sdk.util.dialog.ProgressDialogFragment;
import com.garlelio.sdk.util.storage.ExternalStorageLocation;
import com.garlelio.sdk.util.storage.InternalStorageLocation;
import com.garlelio.sdk.util.storage.StorageManager;
import com.garlelio.sdk.util.storage.StorageVolume;
import com.garlelio.util.android.task.BackgroundTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

public final class CacheManager {

	private static OfflineReader store;
	private static final OfflineCacheChecker tracker = new OfflineCacheChecker();
	private static final Object lock = new Object();
	/**
	 * Characters that sanitizeFileName removes.
	 */
	private static final Pattern illegalCharPattern = Pattern.compile("[\\#\\=\\?\\&\\%\\;\\:\\*\\\"\\<\\>\\|]");

	public static void onStartup() {
		//not doing anything
	}

	public static void onShutdown() {
		//not doing anything
	}

	/**
	 * The unknown-type case throws a RuntimeException, not a CacheException.
	 */
	private static StorageVolume createStorage() throws CacheException {
		Context c = App.getApp().getContext();

		// First load
		if(DataStore.get(ApiPreferences.firstLoad)) {
			// save the volume to pref
			InternalStorageLocation v = StorageManager.getInternal(c);
			applyVolume(v, false, null);
			ApiPreferences.firstLoad.set(false);
			return v;
		}


		// Migration of the old sd card setting
		if(ApiPreferences.useSdCardUpgrade.get()) {
			selectStorage();
			ApiPreferences.useSdCardUpgrade.set(false);
		}

		// normal loads

		// get the type to load
		StorageVolume.StorageType type = ApiPreferences.storageType.get();
		switch(type) {
		case INTERNAL:
			return StorageManager.getInternal(c);
		case EXTERNAL:
			return StorageManager.getExternal(c);
		case REMOVABLE:
			String rSavedPath = ApiPreferences.rStoragePath.get();
			return StorageManager.getRemovable(rSavedPath);
		default:
			throw new RuntimeException("unknown type "+type);
		}


	}

	/** migration of storage based on the sd card preference
	 *
	 */
	private static void selectStorage() throws CacheException {
		StorageVolume v;
		// Legacy key, which defaults to true when it was never set.
		if(DataStore.getBooleanByKey("useSdCard", true)) {
			v = StorageManager.getExternal(App.getApp().getContext());

			// if the path we get back isn't the external reported path
			// that means its falling back to internal, and it original
			// doesn't have an external storage
			if(!v.getPath().equals(ExternalStorageLocation.externalPath)) {
				v = StorageManager.getRemovable(ExternalStorageLocation.externalPath);
			}
			ApiPreferences.storageTypeEmu.set(true);
		} else {
			v = StorageManager.getInternal(App.getApp().getContext());
		}

		saveVolumePrefs(v);
	}

	/**
	 * Created lazily under the lock; if createStorage throws, store stays null and the next call
	 * retries.
	 */
	public static OfflineReader getStore() throws CacheException {
		synchronized (lock) {
			if (store == null) {
				store = new OfflineReader(createStorage());
			}
			return store;
		}
	}

	/** What every rewritten local reference contains, so a reference is not rewritten twice. */
	public static String getLocalPathMarker() {
		return "RIL_assets";
	}

	public static boolean pathExists(String name) {
		return new File(name).exists();
	}

	/**
	 * For example "a?b#c.html" becomes "abc.html".
	 */
	public static String sanitizeFileName(String fileName) {
		return illegalCharPattern.matcher(fileName).replaceAll("");
	}

	/**
	 * A null argument is ignored; every failure is logged and never rethrown.
	 */
	public static void deleteQuietly(final File dir) {
		if(dir == null) return;

		try {
			org.apache.commons.io.FileUtils.deleteDirectory(dir);
		} catch (FileNotFoundException e) {
			Log2.logException(e);
		} catch (IOException e) {
			Log2.logException(e);
		} catch (Throwable e) {
			Log2.logException(e);
		}
	}

	/**
	 * Prefs are saved before anything else; with a toast, a full clear runs and the toast and
	 * callback follow it.
	 */
	public static void applyVolume(final StorageVolume volume,
			boolean showToast, final Runnable callback) throws CacheException {

		saveVolumePrefs(volume);

		if(showToast) {
			// Show toast that we changed the folder location
			CacheManager.runWithProgress(
					2,
					true,
					new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(App.getApp().getContext().getString(R.string.storage_location_changed));

							if(callback != null) {
								callback.run();
							}
						}
					},
					false);
		}
	}

	private static void saveVolumePrefs(StorageVolume volume) throws CacheException {
		ApiPreferences.storageType.set(volume.getType());

		// Internal storage leaves any previously saved path unchanged.
		if(volume.getType() == StorageVolume.StorageType.REMOVABLE ||
				volume.getType() == StorageVolume.StorageType.EXTERNAL) {
			ApiPreferences.rStoragePath.set(volume.getPath());
		}

		ApiPreferences.sdCardSetup.set(false);
	}

	public static void runWithProgress(int code, boolean clearStore, Runnable callback,
			boolean deferCallback) {
		ProgressDialogFragment soda = ProgressDialogFragment.forCode(code);
		soda.show();

		// this is a little weird, but i want the callback to be called if its passed in and
		// the dialog to be dismissed always. if im doing it in the callback, i'd have
		// to handle those two things independent if the callback is null.
		// this solves that. although it still is maybe not readable.
		final Runnable clearCallback = callback;
		// The dialog is dismissed even when no callback is given; the callback runs first, on the
		// UI thread.
		final Runnable onDone = new Runnable() {
			@Override
			public void run() {
				if(clearCallback != null) {
					clearCallback.run();
				}
				soda.dismiss();
			}
		};

		ClearTask task = new ClearTask(clearStore, onDone, deferCallback);
		task.execute();
	}

	private static class ClearTask extends BackgroundTask {
		private final boolean clearStore;
		private final Runnable onDone;
		private final boolean deferCallback;

		public ClearTask(boolean clearStore, Runnable onDone,
                         boolean deferCallback) {
			this.clearStore = clearStore;
			this.onDone = onDone;
			this.deferCallback = deferCallback;
		}

		@Override
        protected void doInBackground() {
			// kill the syncing process since we are going to kill the cache
			Api.abortRequests(false);
			BackgroundTask t = com.garlelio.sdk.offline.OfflineManager.resetOffline();
			if (t != null) {
				t.executeNow();
			}

			// close the database
			synchronized (lock) {
				if (store != null) {
					store.close();
				}
			}

			// clear the store under the lock so the next getStore() creates a new one
			if(clearStore) {
				synchronized(lock) {
					store = null;
				}
			}

            OfflineManager.clearQueue();
            new ClearOfflineTask().executeNow();
            ItemChangeNotifier.refresh();

			// deferCallback decides whether the callback waits for stale folder removal.
			if(!deferCallback) {
				// run on app thread
				runCallback();
			}

			removeStaleFolders();

			if(deferCallback) {
				runCallback();
			}
		}

		private void runCallback() {
			if(onDone != null) {
				App.runOnUiThread(onDone);
			}
		}
	}


	/** remove the offline folders of other storage locations and leftover
	 *  clean up folders of the active one
	 */
	public static void removeStaleFolders() {
		List<StorageVolume> volumes = StorageManager.getAll(App.getApp().getContext());

		for(StorageVolume v : volumes) {
			// remove the offline files from a different storage location
			if(v.isAvailable()) {
                try {
                    boolean isCurrent;
                    // May create the store; any error skips only this volume.
                    isCurrent = v.containsPath(getStore().getRootPath());
                    File[] files = new File(v.getPath()).listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            String filename = files[i].getAbsolutePath();

                            if (files[i].isDirectory()) {
                                // to remove old folders that couldn't be removed
                                // check for that substr
                                if (!isCurrent
                                        || filename.indexOf("RIL_clean_up") != -1) {
                                    deleteQuietly(files[i]);
                                }
                            }
                        }

                    }
                } catch (Throwable t) {
                    Log2.logException(t);
                }
			}
		}
	}

	public static UserLifecycle userListener() {
		return new UserLifecycle() {

			@Override
			public void onLoggedIn() {
				// not doing anything
			}

			@Override
			public void onLoggedOut() {
				// close the database
				synchronized(lock) {
					if(store != null) {
						store.close();
						store = null;
					}
				}
			}

			@Override
			public void onLoginInfoChanged() {
				// not doing anything
			}
		};
	}

	/** Mark an item as downloaded by creating its marker file.
	 *
	 * @return success or failure
	 */
	public static boolean markDownloaded(OfflineItemInfo info) {
		try {
			org.apache.commons.io.FileUtils.deleteQuietly(new File(info.getDownloadPath()));
			// An existing marker still counts as success, since the createNewFile result is
			// ignored.
			new File(info.getPath() + ".nf").createNewFile();
			return true;
		} catch (IOException e) {
			Log2.logException(e);
			return false;
		}
	}

	/** Whether the item has a download marker file.
	 */
	public static boolean isMarked(OfflineItemInfo info) {
		// The ".nf" suffix must match the one in markDownloaded.
		return new File(info.getPath() + ".nf").exists();
	}

	public static OfflineCacheChecker getTracker() {
		return tracker;
	}
}
