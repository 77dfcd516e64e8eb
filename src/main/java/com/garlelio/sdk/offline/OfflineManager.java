/*
 * Static coordinator for offline downloading and saving of items: it owns two OfflineQueues, a
 * download queue that starts paused and a prefetch queue, routes requests to them through
 * SourceGate, and tracks in-flight work in two maps keyed by item id plus an active and a queued
 * counter. initialize must run before any method that touches the queues or scheduler, since they
 * stay null until then. A sync pass is a single OfflineTask guarded by syncLock, and SyncWorker
 * holds both queues until a connection appears. resetOffline raises the downloading flag, which
 * makes completions and busy checks ignore work until ResetTask shuts the queues and clears the
 * tracked state. Weakly held SyncListeners are told to refresh on the UI thread.
 */
package com.garlelio.sdk.offline;

import android.os.Handler;
import android.util.SparseArray;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.ToastUtil;
import com.garlelio.sdk.attribution.twitter.AttributionRequest;
import com.garlelio.sdk.attribution.twitter.TwitterAttribution;
import com.garlelio.sdk.sync.tasks.ItemStateTask;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemChangeNotifier;
import com.garlelio.sdk.item.ItemImage;
import com.garlelio.sdk.item.ItemVideo;
import com.garlelio.sdk.offline.cache.OfflineSource;
import com.garlelio.sdk.offline.storage.SourceGate;
import com.garlelio.sdk.offline.batch.ItemListTask;
import com.garlelio.sdk.offline.batch.OfflineTask;
import com.garlelio.sdk.offline.batch.QueryFilterTask;
import com.garlelio.sdk.offline.batch.QueryTask;
import com.garlelio.sdk.offline.download.DownloadItem;
import com.garlelio.sdk.offline.download.OfflineChange;
import com.garlelio.sdk.offline.download.OfflineRequest;
import com.garlelio.sdk.offline.queue.OfflineQueue;
import com.garlelio.sdk.offline.queue.OfflineScheduler;
import com.garlelio.sdk.offline.queue.OfflineWorker;
import com.garlelio.sdk.offline.queue.QueueConfig;
import com.garlelio.sdk.user.UserLifecycle;
import com.garlelio.util.android.NetworkMonitor;
import com.garlelio.util.android.task.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class OfflineManager {

    /**
     * Type 1 work of an item lives here and type 2 work in savingItems; onDownloadComplete removes
     * the entry matching the finished item's type, and an item can be in both maps at once.
     */
    private static final ConcurrentHashMap<String, DownloadItem> downloadingItems = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, DownloadItem> savingItems = new ConcurrentHashMap<>();
    /**
     * Raised together by incrementCounts; their difference is what getPendingCount reports.
     */
    private static final AtomicInteger activeCount = new AtomicInteger();
    private static final AtomicInteger queuedCount = new AtomicInteger();
    /**
     * True from resetOffline until ResetTask finishes; while set, completions skip bookkeeping and
     * isSyncNeeded and hasQueuedDownloads return false.
     */
    private static final AtomicBoolean downloading = new AtomicBoolean(false);
    private static final AtomicBoolean offlineEnabled = new AtomicBoolean(false);
    private static final Object syncLock = new Object();
    private static final ConcurrentHashMap<String, SparseArray<ItemImage>> cachedLists = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, SparseArray<ItemVideo>> cachedExtras = new ConcurrentHashMap<>();
    /**
     * Held weakly so registration does not keep a listener alive; cleared entries are pruned on
     * each addListener.
     */
    private static final ArrayList<WeakReference<SyncListener>> listeners = new ArrayList<>();
    /**
     * One shared instance posted from background threads; it calls notifyListeners again, this
     * time on the UI thread.
     */
    private static final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            notifyListeners();
        }
    };
    private static final Object pendingLock = new Object();
    /**
     * Debounces RemoveTask by 300 ms on the UI handler so a burst of queueRemoval calls is handled
     * by one task.
     */
    private static final DelayedRunner taskRunner = new DelayedRunner(App.getUiHandler(), 300);
    /**
     * Guarded by pendingLock and created on the first queueRemoval.
     */
    private static ArrayList<String> pendingRemovals;
    private static NetworkChangeTask networkListener;

    private static OfflineQueue prefetchQueue;
    private static OfflineQueue downloadQueue;
    private static OfflineScheduler scheduler;
    private static Thread syncThread;
    private static OfflineTask syncTask;

    public interface SyncListener {
        void onRefresh();
    }

    static void startSync(boolean wifiOnly) {
        startSyncThread(wifiOnly);
    }

    public static void cancelSync() {
        stopSyncTask();
    }

    /**
     * Called again by the user listener's finish, which rebuilds both queues and the scheduler;
     * the network listener is registered only on the first call.
     */
    public static void initialize(Handler handler) {
        downloadQueue = new OfflineQueue(1, OfflineScheduler.doubleConfig);
        downloadQueue.setPaused(true);
        prefetchQueue = new OfflineQueue(2, OfflineScheduler.defaultConfig);
        scheduler = new OfflineScheduler(handler);
        scheduler.applyDoubleConfig();

        if (networkListener == null) {
            networkListener = new NetworkChangeTask();
            OfflineManager.addListener(networkListener);
        }
    }

    /**
     * Updates the item's offline state. Should be called on each DownloadItem when it is finished.
     */
    public static void onDownloadComplete(DownloadItem di) {
        if (di == null) return;
        Item2 item = di.getItem();
        if (item == null) {
            return;
        }

        // During a reset or for a cancelled item only the downloading flag is cleared; maps,
        // counters and status stay untouched.
        if (!downloading.get() && !di.isCancelled()) {
            // De-reference that the item is being saved or being downloaded
            if (di.getType() == 2) {
                savingItems.remove(item.getId());
            } else if (di.getType() == 1) {
                downloadingItems.remove(item.getId());
            }

            // Set status
            int status = -1;
            if (!di.hasError()) {
                if (di.isSuccess()) {
                    status = 1;
                    if (di.getType() == 1 || di.getType() == 2) {
                        TwitterAttribution.setOffline(item, di.getSource() == OfflineSource.ALWAYS);
                    }
                } else if (di.getErrorCode() == -2) {
                    status = -2;
                }
            }

            switch (di.getType()) {
                case 1: {
                    item.setDownloadStatus(status);
                    break;
                }
                case 2: {
                    item.setSaveStatus(status);
                    break;
                }
            }

            // Check if neither the saving nor the downloading map still contains the item
            DownloadItem saveItem = savingItems.get(item.getId());
            DownloadItem downloadItem = downloadingItems.get(item.getId());
            if (saveItem == null && downloadItem == null) {
                // De-reference count since item is done
                if (di.isCounted()) {
                    activeCount.decrementAndGet();
                    // Once the last counted item finishes, queuedCount is reset too: with three
                    // counted items both counters are 3, after two finish active is 1 and pending
                    // is 2, and after the third both are 0.
                    if (activeCount.get() == 0) {
                        queuedCount.set(0);
                    }
                }
                // Indicate item is no longer being downloaded
                item.setDownloading(false);
            }

            // Run the task that updates the item's offline state
            new ItemStateTask(item, di.getType(), status, di.getReason(), di.getExtras()).start();
        } else {
            item.setDownloading(false);
        }


        // Type 1 items are cast to OfflineChange, and the notice is sent on both branches above,
        // including during a reset.
        if (di.getType() == 1) {
            // Send directly to listeners
            ItemChangeNotifier.notifyOfflineChanged((OfflineChange) di, true);
        }
    }

    public static void enqueue(OfflineChange change) {
        // Images and videos are cached per item id only for live changes with non-empty lists; a
        // later change replaces the earlier entry.
        if (!change.isCancelled() && !change.isRemoved()) {
            if (change.getImages() != null && change.getImages().size() > 0)
                cachedLists.put(change.getItemId(), change.getImages());
            if (change.getVideos() != null && change.getVideos().size() > 0)
                cachedExtras.put(change.getItemId(), change.getVideos());
        }
        // Send directly to listeners
        ItemChangeNotifier.notifyOfflineChanged(change, false);
    }

    /**
     * Submits a download item to a queue
     *
     * @param queueId determines which queue
     */
    public static OfflineWorker submitDownload(int queueId, DownloadItem item) {
        // queueFor picks the prefetch queue for id 2 and the download queue for every other id.
        OfflineQueue queue = queueFor(queueId);
        return queue.acquireWorker(item);
    }

    /**
     * @return Concurrent Map of items currently downloading. Do not modify or iterate through.
     */
    public static ConcurrentHashMap<String, DownloadItem> getDownloadingItems() {
        return downloadingItems;
    }

    /**
     * @return Concurrent Map of items currently saving. Do not modify or iterate through.
     */
    public static ConcurrentHashMap<String, DownloadItem> getSavingItems() {
        return savingItems;
    }

    public static void setQueueEnabled(int queueId, boolean enabled) {
        // A flag is applied to both queues; SyncWorker uses flag 5 the same way to hold them.
        downloadQueue.setFlag(queueId, enabled);
        prefetchQueue.setFlag(queueId, enabled);
    }

    public static void clearQueue(int queueId) {
        downloadQueue.clearFlag(queueId);
        prefetchQueue.clearFlag(queueId);
    }

    private static OfflineQueue queueFor(int queueId) {
        switch (queueId) {
            case 2: {
                return prefetchQueue;
            }
            default: {
                return downloadQueue;
            }
        }
    }

    /**
     * Cancels syncing, shuts down the queues and clears the download state
     */
    public static BackgroundTask resetOffline() {
        // Skip if a reset is already running
        if (downloading.get()) {
            return null;
        }
        // Raising the flag before notifying lets listeners see isSyncNeeded return false at once.
        downloading.set(true);
        SourceGate.close();
        notifyListeners();
        // ResetTask lowers the flag again when it ends.
        return new ResetTask().execute();
    }

    public static void queueRemoval(String itemId) {
        synchronized (pendingLock) {
            if (pendingRemovals == null) {
                pendingRemovals = new ArrayList<>();
            }
            pendingRemovals.add(itemId);
        }

        // Each call reschedules, dropping the task still pending, so ids pile up in
        // pendingRemovals until 300 ms pass with no new call.
        taskRunner.schedule(new RemoveTask());
    }

    public static void notifyListeners() {
        // Off the main thread the listener list is walked only after refreshRunnable is posted to
        // the UI thread.
        if (App.isMainThread()) {
            for (WeakReference<SyncListener> listenerRef : listeners) {
                if (listenerRef.get() != null) {
                    listenerRef.get().onRefresh();
                }
            }
        } else {
            App.runOnUiThread(refreshRunnable);
        }
    }

    public static void addListener(SyncListener listener) {
        listeners.add(new WeakReference<>(listener));
        Iterator<WeakReference<SyncListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == null) {
                iterator.remove();
            }
        }
    }

    public static boolean isSyncNeeded(boolean includePrefetch) {
        if (Log2.enabled) {
            Log2.debug("Syncing", "OfflineDelegate isDownloading == " + !downloading.get() + " && (" + isSyncTaskRunning() + " || " + downloadQueue.isBusy() + " || " + prefetchQueue.isBusy());
        }

        // Prefetch work counts only when includePrefetch is set; a sync task counts from creation
        // until it is nulled.
        return !downloading.get() && (isSyncTaskRunning() || downloadQueue.isBusy() || (includePrefetch && prefetchQueue.isBusy()));
    }

    public static boolean hasQueuedDownloads() {
        return !downloading.get() && downloadQueue.isBusy();
    }

    public static void syncItem(String id) {
        runSyncTask(false, true, id);
    }

    public static void syncAll(boolean requireWifi) {
        runSyncTask(requireWifi, false, null);
    }

    private static void runSyncTask(boolean requireWifi, boolean ignoreAtomic, String itemId) {
        // With the Wi-Fi-only preference set and no Wi-Fi, nothing starts.
        if (DataStore.get(ApiPreferences.autoOnlyWifi) && !App.isOnWifi()) {
            return;
        }

        synchronized (syncLock) {
            // A call while a live task exists is dropped; a cancelled task is replaced. A non-null
            // itemId gives a task filtered to that item.
            if (syncTask == null || syncTask.isCancelled()) {
                if (itemId != null) {
                    syncTask = new QueryFilterTask(itemId, OfflineSource.ONLY_WHEN_SPACE_AVAILABLE);
                } else {
                    syncTask = new QueryTask(OfflineSource.ONLY_WHEN_SPACE_AVAILABLE);
                }
                syncTask.start();
            }
        }
    }

    private static boolean isSyncTaskRunning() {
        synchronized (syncLock) {
            return syncTask != null;
        }
    }

    private static void stopSyncTask() {
        synchronized (syncLock) {
            if (syncTask != null) {
                // Nulling after abort lets the next runSyncTask start a fresh task.
                syncTask.abort();
                syncTask = null;
            }
        }
    }

    public static void clearSyncTask() {
        synchronized (syncLock) {
            syncTask = null;
        }
    }

    public static void saveLink(String url, boolean activeDownload) {
        OfflineChange dni = new OfflineChange(
                2,
                4,
                url, activeDownload, OfflineSource.ALWAYS);
        // Links always use the prefetch queue with the ALWAYS source, so only SourceGate can
        // refuse them.
        submitPrefetch(dni);
        notifyListeners();
    }

    public static void queueAttribution(long id, boolean activeDownload, AttributionRequest.Callback callback) {
        // Active requests go to the prefetch queue with ALWAYS; others go to the download queue
        // and depend on available space.
        OfflineSource source = activeDownload ? OfflineSource.ALWAYS : OfflineSource.ONLY_WHEN_SPACE_AVAILABLE;
        AttributionRequest item = new AttributionRequest(id, 2, source, callback);
        if (activeDownload) {
            submitPrefetch(item);
        } else {
            submitDownloadRequest(item);
        }
        notifyListeners();
    }

    public static void submitItemSync(Item2 item, int source, boolean removeCompleted, boolean isJump, OfflineSource critera, boolean isActive) {
        // Source 0 marks both statuses pending, 1 only the download status, 2 only the save
        // status; the task gets the source only when it is non-zero.
        if (source == 0 || source == 2) {
            item.setSaveStatus(0);
        }
        if (source == 0 || source == 1) {
            item.setDownloadStatus(0);
        }

        ArrayList<Item2> list = new ArrayList<Item2>(1);
        list.add(item);

        ItemListTask task = new ItemListTask(list, 2, 3, critera, isActive, removeCompleted);
        if (source != 0) {
            task.setSource(source);
        }
        task.start();

        notifyListeners();
    }

    public static boolean isOfflineEnabled() {
        return offlineEnabled.get();
    }

    public static void setOfflineEnabled(boolean enabled) {
        offlineEnabled.set(enabled);
    }

    public static SparseArray<ItemImage> getCachedLists(String itemId) {
        return cachedLists.get(itemId);
    }

    public static SparseArray<ItemVideo> getCachedExtras(String itemId) {
        return cachedExtras.get(itemId);
    }

    public static boolean submitPrefetch(OfflineRequest item) {
        return submit(prefetchQueue, item);
    }

    public static boolean submitDownloadRequest(OfflineRequest item) {
        return submit(downloadQueue, item);
    }

    private static boolean submit(OfflineQueue queue, OfflineRequest item) {
        // False means the gate refused the source or the queue rejected the request; callers get
        // no other signal.
        if (SourceGate.allows(item.getSource())) {
            try {
                queue.enqueue(item);
                return true;
            } catch (RejectedExecutionException err) {
                // Queue rejected the request. Fail the request.
            }
        }
        return false;
    }

    public static void stopScheduler() {
        scheduler.schedule();
    }

    private static void startSyncThread(boolean wifiOnly) {
        // Only one SyncWorker thread runs at a time; it clears syncThread on each exit path.
        if (isSyncNeeded(false) && syncThread == null) {
            syncThread = new Thread(new SyncWorker(wifiOnly));
            syncThread.start();
        }
    }

    public static void reconfigure(QueueConfig config) {
        downloadQueue.reconfigure(config);
    }

    public static void incrementCounts() {
        // Both counters rise together, so pending stays unchanged until onDownloadComplete or
        // RemoveTask lowers activeCount.
        queuedCount.incrementAndGet();
        activeCount.incrementAndGet();
    }

    public static void startScheduler() {
        scheduler.applyDoubleConfig();
    }

    /** A list sync has ended: downloads what it brought, on Wi-Fi only if the user asks so. */
    public static void onSyncDone() {
        syncAll(DataStore.get(ApiPreferences.autoOnlyWifi));
    }

    public static UserLifecycle createUserListener() {
        return new UserLifecycle() {

            @Override
            public void start() {
            }

            @Override
            public void finish() {
                // Clears all tracked state, re-enables offline work and rebuilds the queues;
                // cached lists are dropped with it.
                downloadingItems.clear();
                savingItems.clear();
                queuedCount.set(0);
                activeCount.set(0);
                downloading.set(false);
                offlineEnabled.set(true);
                cachedLists.clear();
                cachedExtras.clear();
                OfflineManager.initialize(App.getUiHandler());
            }

            @Override
            public void cleanup() {
                // resetOffline returns null if a reset is already running.
                BackgroundTask resetTask = OfflineManager.resetOffline();
                if (resetTask != null) {
                    resetTask.cancel();
                }
                new QueueClearTask().execute().cancel();
            }

        };
    }

    public static int getQueuedCount() {
        return queuedCount.get();
    }

    public static int getPendingCount() {
        // RemoveTask decrements both counters only for ids that are being tracked.
        return queuedCount.get() - activeCount.get();
    }

    private static class NetworkChangeTask extends NetworkMonitor implements OfflineManager.SyncListener {
    	private boolean wasOnline;
    	
		@Override
		public void onRefresh() {
			// The monitor runs only while sync work exists; wasOnline holds the last result so
			// start and stop are called only when it changes.
			boolean online = OfflineManager.isSyncNeeded(false);
        	if (online != wasOnline) {
        		wasOnline = online;
        		if (online) {
        			start(App.getApp().getContext());
        		} else {
        			stop();
        		}
        	}
		}

		@Override
		protected void onNetworkChanged(NetworkState oldState, boolean oldMetered, NetworkState newState, boolean newMetered) {
			// && binds tighter than ||: a sync starts when the network turns metered, or when the
			// Wi-Fi-only preference is set and a metered connection becomes unmetered.
			boolean immediateSync = newMetered && !oldMetered
					|| DataStore.get(ApiPreferences.autoOnlyWifi)
					&& oldState == NetworkState.CONNECTED_METERED && newState == NetworkState.CONNECTED_UNMETERED;
			if (immediateSync) {
				OfflineManager.startSync(DataStore.get(ApiPreferences.autoOnlyWifi));
			}
		}

		@Override
		protected void onNetworkState(boolean isOnline, NetworkState state) {}
    }

    private static class SyncWorker implements Runnable {
        private final boolean wifiOnly;

        public SyncWorker(boolean wifiOnly) {
            this.wifiOnly = wifiOnly;
        }


        @Override
        public void run() {
        /* Hold both queues for up to 15 seconds while waiting for a connection. */
            downloadQueue.setFlag(5, true);
            prefetchQueue.setFlag(5, true);

            // Checks once a second, 15 times, so a connection has about 15 seconds to appear.
            for (int i = 0; i < 15; ++i) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop keeps waiting.
                    Log2.logException(e);
                }

                // Resume once connected, and on wifi if that is required.
                if (App.isOnline()) {
                    if (!wifiOnly || App.isOnWifi()) {
                        downloadQueue.clearFlag(5);
                        prefetchQueue.clearFlag(5);

                        syncThread = null;
                        return;
                    }
                }
            }

            // Timeout.
            ToastUtil.show(wifiOnly ? R.string.ts_download_connection_wifi_cancel : R.string.ts_download_connection_cancel);
            // After the timeout the user is told and the whole offline state is reset before the
            // queues are released.
            resetOffline();

            syncThread = null;
            downloadQueue.clearFlag(5);
            prefetchQueue.clearFlag(5);
        }
    }

    private static class RemoveTask extends BackgroundTask {
        @Override
        protected void doInBackground() {
            ArrayList<String> remove;
            synchronized (pendingLock) {
                // Copying and clearing under the lock lets new removals arrive while this batch is
                // aborted.
                remove = new ArrayList<>(pendingRemovals);
                pendingRemovals.clear();
            }
            for (String itemId : remove) {
                DownloadItem savingItem = downloadingItems.remove(itemId);
                if (savingItem != null) {
                    savingItem.abort();
                }
                DownloadItem downloadItem = savingItems.remove(itemId);
                if (downloadItem != null) {
                    downloadItem.abort();
                }

                // The counters drop once per id, even when the id was in both maps.
                if (savingItem != null || downloadItem != null) {
                    activeCount.decrementAndGet();
                    queuedCount.decrementAndGet();
                }
            }
        }
    }

    private static class QueueClearTask extends BackgroundTask {
        @Override
        protected void doInBackground() {
            downloadQueue.pause();
            prefetchQueue.pause();
        }
    }

    private static class ResetTask extends BackgroundTask {
        @Override
        protected void doInBackground() {
            // The sync task is aborted first, then the queues shut down; the downloading flag is
            // lowered only after maps and counters are cleared.
            cancelSync();

            downloadQueue.shutdown();
            prefetchQueue.shutdown();

            SourceGate.reset();

            downloadingItems.clear();
            savingItems.clear();
            queuedCount.set(0);
            activeCount.set(0);
            downloading.set(false);
        }
    }

}
