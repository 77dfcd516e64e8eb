package com.garlelio.sdk.offline.cache;

import android.content.SharedPreferences;
import android.os.Handler;

import com.garlelio.app.App;
import com.garlelio.app.help.HelpLauncher;
import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.image.BitmapCacheTask;
import com.garlelio.sdk.offline.OfflineOperations;
import com.garlelio.sdk.offline.SaveTask;
import com.garlelio.sdk.offline.rewrite.FileSaveTask;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.user.UserLifecycle;
import com.garlelio.util.json.DpUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The offline downloading backend
 *
 */
public abstract class OfflineManager {

	/**
 	 * Synchronization lock for offline storing operations
 	 */
	public static final Object LOCK = new Object();

	/** Used to sync the queue */
	private static final Object queueLock = new Object();

	/**
	 * Monitors the available space
	 */
	private static final OfflineStateMonitor spaceMonitor = new OfflineStateMonitor();

	
	/** Margin kept free below the cache limit */
	public static final long SPACE_MARGIN = DpUtil.toBytes(100.0F);

	/**
	 * The minimum space threshold
	 */
	private static final long SPACE_THRESHOLD = SPACE_MARGIN + DpUtil.toBytes(100.0F);

	/** Interval between space checks */
	private static final long CHECK_INTERVAL = DpUtil.toMillis(2.0F);

	protected static final long STEP = DpUtil.toBytes(10.0F);

	private static SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

	/**
	 * Downloads in progress, keyed by item key and guarded by LOCK. An entry lives from
	 * createSaveTask until removeItem or clearItems.
	 */
	private static final HashMap<String, OfflineItemInfo> itemsByKey = new HashMap<String, OfflineItemInfo>();
	
	public static void registerObservers() {
		FileSaveTask.SaveListener listener = new FileSaveTask.SaveListener() {
			@Override
			public void onSaved(String absolutePath, long size) {
				// There is no ActionLog at hand here, so the action is always batched.
				runOrQueue(AssetAction.withTimestamp(absolutePath, size), null);
			}
		};
		FileSaveTask.setListener(listener);
		BitmapCacheTask.setSaveListener(listener);
		HelpLauncher.setListener(listener);

		//Listen for settings changes which might affect the cache
		prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// Only the sort and limit settings affect the cache. Other keys are ignored.
				if(key.equals(ApiPreferences.cacheSort.fullKey()) || key.equals(ApiPreferences.cacheLimit.fullKey())) {
					spaceMonitor.onStop();
				}
			}
		};
		DataStore.registerListener(prefsListener);

		//force a check on the current state
		spaceMonitor.checkStorage();
		App.addStateListener(new App.StateListener() {
			@Override
			public void onStateChanged(boolean isMainProcess) {
				if (!isMainProcess) {
					// Syncing stops whenever the app reports a non-main process.
					com.garlelio.sdk.offline.OfflineManager.cancelSync();
				}
			}
		});
	}

	/**
	 * Returns true only while a download for this key is in progress. The callback joins that
	 * entry and fires when removeItem completes it.
	 */
	public static boolean lookupItem(OfflineItemInfo item, ProfileImageOptions u, boolean deleteIfExisting, OfflineCallback callback) {
		synchronized (LOCK) {
			OfflineItemInfo action = itemsByKey.get(item.getKey());
			boolean exists = action != null;
			if (exists && callback != null) {
				action.addCallback(callback);
			}
			if (exists && deleteIfExisting) {
				// This only queues an asset cleanup. The entry stays registered.
				deleteItem(item, u);
			}
			return exists;
		}
	}

	public static void removeItem(OfflineItemInfo item, boolean success) {
		synchronized (LOCK) {
			// Removal and completion both hold LOCK, so lookupItem cannot attach a callback after
			// complete has fired.
			OfflineItemInfo action = itemsByKey.remove(item.getKey());
			if (action != null) {
				action.complete(success);
			}
		}
	}

	/** Marks the file as (not) downloaded; a failed download is then not read. */
	public static void setDownloaded(OfflineItemInfo item, boolean downloaded) {
		if (item != null) item.setDownloaded(downloaded);
	}

	/**
	 * An asset the page will not keep (over the per-page cap): whoever waits for it hears it
	 * failed, and the page keeps its remote url.
	 */
	public static void skipAsset(OfflineItemInfo item, ProfileImageOptions user) {
		if (item == null) return;
		setDownloaded(item, false);
		removeItem(item, false);
	}

	public static void clearItems() {
		synchronized (LOCK) {
			itemsByKey.clear();
		}
	}

	/**
	 * Adds an item to the offline queue and creates a download task for it
	 * @param item OfflineItemInfo
	 * @return The task, if one was created, null otherwise
	 */
	public static SaveTask createSaveTask(OfflineItemInfo item, boolean force, OfflineOperations o, ProfileImageOptions user) {
		synchronized (LOCK) {
			if (item == null) {
				return null;
			}
			SaveTask task = null;
			// No task is made when the item is already offline (unless forced) or already
			// downloading. The first caller's entry is kept.
			if (((!force && item.isOffline()) //already set for offline reading
					|| itemsByKey.containsKey(item.getKey()))) {
			} else {
				itemsByKey.put(item.getKey(), item);
				task = new SaveTask(new SaveTask.FetchRequest(item), o, false, false);
			}

			//clean up any assets owned by the item
			deleteItem(item, user);
			return task;
		}
	}


	public static void deleteItem(OfflineItemInfo item, ProfileImageOptions user) {
		deleteKeyAsync(item.getPath(), user, null);
	}

	public static void deleteKey(String relativePath, ProfileImageOptions user) {
		runOrQueue(AssetAction.forUserFile(user, relativePath), null);
	}

	public static void deleteKeyAsync(String relativePath, ProfileImageOptions user, ActionLog queue) {
		runOrQueue(AssetAction.forUserFile(user, relativePath), queue);
	}

	public static void deleteUser(ProfileImageOptions user, ActionLog queue) {
		runOrQueue(AssetAction.apply(user), queue);
	}

	/**
	 * With a queue, the action runs now on the caller's thread and checked exceptions are rethrown
	 * as RuntimeException. Without one, it is batched.
	 */
	private static void runOrQueue(final AssetAction action, ActionLog queue) {
		if (queue != null) {
			try {
				action.execute(queue);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return;
		}
		synchronized (queueLock) {
			Handler h = App.getUiHandler();
			// Reposting restarts the one-second delay, so a burst of calls is flushed once, one
			// second after the last call.
			h.removeCallbacks(flushTask);
			pendingActions.add(action);

			//limit this queue size to 400
			if (pendingActions.size() >= 400) {
				// flushTask only submits an ActionLog. The drain happens later, so more actions
				// may join before it runs.
				flushTask.run();
			} else {
				h.postDelayed(flushTask, 1000);
			}
		}
	}

	private static final Runnable flushTask = new Runnable() {
		public void run() {
			// Each flush drains whatever is pending when it runs, so an empty drain is possible.
			new ActionLog() {
				@Override
				protected void performTask() throws Exception {
					drainQueue(this);
				}
			}.send();
		}
	};

	private static final ArrayList<AssetAction> pendingActions = new ArrayList<AssetAction>();

	public static void drainQueue(ActionLog queue) throws Exception {

		//lock the queue
		ArrayList<AssetAction> list = null;
		synchronized (queueLock) {
			//keep a local copy of the current list
			//and clear it so it can be filled up again without affecting the current iteration
			list = new ArrayList<AssetAction>(pendingActions);
			pendingActions.clear();
		}

		// An exception stops the loop, and the remaining snapshot entries are not re-queued.
		for (AssetAction a : list) {
			a.execute(queue);
		}
	}

	public static void setUsage(long cacheBytes, long dbBytes) {
		// Listeners are called on the caller's thread with queueLock held.
		synchronized (queueLock) {
			DataStore.set(ApiPreferences.cacheUsed, cacheBytes);
			DataStore.set(ApiPreferences.dbSize, dbBytes);
			spaceMonitor.checkStorage();
			for (UsageListener listener : usageListeners) {
				listener.onUsageChanged(cacheBytes);
			}
		}
	}

	private static final ArrayList<UsageListener> usageListeners = new ArrayList<UsageListener>(1);

	public static void addUsageListener(UsageListener listener) {
		synchronized (queueLock) {
			usageListeners.add(listener);
		}
	}

	public static UserLifecycle userListener() {
		return new UserLifecycle() {
			@Override
			public void start() {}
			@Override
			public void finish() {}
			@Override
			public void cleanup() {
				// Entries are dropped without calling complete, so their callbacks never fire.
				OfflineManager.clearItems();
				synchronized (queueLock) {
					clearQueue();

				}
			}
		};
	}

	/**
	 * Cancels the pending flush and drops the queued actions
	 */
	public static void clearQueue() {
		// Does not take queueLock itself. Callers should hold it, as the userListener cleanup
		// does.
		Handler h = App.getUiHandler();
		h.removeCallbacks(flushTask);
		pendingActions.clear();
	}

	public interface UsageListener {
		public void onUsageChanged(long byteUsage);
	}

	public static void removeUsageListener(UsageListener ul) {
		synchronized (queueLock) {
			usageListeners.remove(ul);
		}
	}

	public static boolean hasUsageListeners() {
		synchronized (queueLock) {
			return !usageListeners.isEmpty();
		}
	}
	
	/** Weighs the stored usage against the current limit again, after the limit changed. */
	public static void checkLimits() {
		synchronized (queueLock) {
			spaceMonitor.checkStorage();
		}
	}

	public static boolean isLowOnSpace(){
		return spaceMonitor.isLowOnSpace();
	}

	public static boolean canDownload(OfflineSource policy) {
		return spaceMonitor.isFull() == false || policy == OfflineSource.ALWAYS;
	}


	/**
	 * The amount by which the used space exceeds the usable limit.
	 */
	public static long getRemainingSpace() {

		//if cache disabled, don't offer space
		long limit = OfflineManager.getUsableLimit();

		//check if the cache is disabled
		if(limit<=0) {
			return 0;
		}

		long used = getUsedSpace();

		// Example: usable limit 500 and used 520 give 20. Used 480 gives 0.
		long remaining = used - limit;
		if (remaining > 0) {
			return remaining;
		}else{
			return 0;
		}
	}
	
	
	/**
	 * The space left under the usable limit, 0 if over the limit, -1 if the cache is disabled.
	 */
	public static long getNeededSpace() {
		if(!isEnabled()){
			return -1;}
		
		if(isOverLimit()){
			return 0;
		}else{
			// Example: usable limit 500 and used 480 give 20.
			return getUsableLimit() - getUsedSpace();
		}
	}


	/**
	 * The cache size plus the database size
	 */
	public static long getUsedSpace() {
		// Both values are the last ones stored by setUsage.
		return DataStore.get(ApiPreferences.cacheUsed) + DataStore.get(ApiPreferences.dbSize);
	}
	
	/**
	 * Checks whether the cache is enabled
	 * by looking at the limit. 
	 */
	public static boolean isEnabled(){
		// A limit of 0 or below means the cache is disabled.
		return getLimit()>0;
	}


	public static boolean isOverLimit() {
		return getRemainingSpace()>0;
	}

	/**
	 * The assigned limit for the cache.
	 */
	public static long getLimit() {
		return DataStore.get(ApiPreferences.cacheLimit);
	}


	/**
	 * The space available under the cache limit after discounting the reserve margin.
	 */
	public static long getUsableLimit() {
		long limit = getLimit();
		if (limit > 0) {
			// A limit smaller than SPACE_MARGIN gives a negative value, which getRemainingSpace
			// treats as disabled.
			return limit - SPACE_MARGIN;
		}
		return 0;
	}


	public static long getMinimumThreshold() {
		return SPACE_THRESHOLD;
	}


	public static long getCheckInterval() {
		return CHECK_INTERVAL;
	}


	public static OfflineSource getDownloadPolicy() {
		// Sort value 0 means always download. Any other value downloads only when space allows.
		if (DataStore.get(ApiPreferences.cacheSort) == 0) {
			return OfflineSource.ALWAYS;
		} else {
			return OfflineSource.ONLY_WHEN_SPACE_AVAILABLE;
		}
	}


	/**
	 * Resets the spaceMonitor state as if the App was just launched.
	 */
	public static void resetState() {
		spaceMonitor.onStart();
	}


	public static void initialize() {
		//does nothing; calling it only makes sure the class is loaded
	}
}
