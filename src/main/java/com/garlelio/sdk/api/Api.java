package com.garlelio.sdk.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.JsonNode;
import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.AppJobScheduler;
import com.garlelio.app.ToastUtil;
import com.garlelio.sdk.api.action.ActionRouter;
import com.garlelio.sdk.api.action.TrackedAction;
import com.garlelio.sdk.api.sync.SendJobScheduler;
import com.garlelio.sdk.api.request.ApiTask;
import com.garlelio.sdk.api.request.AuthorizeRequest;
import com.garlelio.sdk.api.request.EmailRequest;
import com.garlelio.sdk.api.request.EmailRequest2;
import com.garlelio.sdk.api.request.FetchChunkTask;
import com.garlelio.sdk.api.request.GetTask;
import com.garlelio.sdk.api.request.ItemQueryTask;
import com.garlelio.sdk.api.request.LoginRequest;
import com.garlelio.sdk.api.request.QueuedApiTask;
import com.garlelio.sdk.api.request.SaveRequest;
import com.garlelio.sdk.api.request.SendActionsTask;
import com.garlelio.sdk.api.request.ShortUrlTask;
import com.garlelio.sdk.api.request.TokenCheckRequest;
import com.garlelio.sdk.api.request.UploadImageTask;
import com.garlelio.sdk.api.request.UserMetaRequest;
import com.garlelio.sdk.item.ItemChangeNotifier;
import com.garlelio.sdk.item.adapter.ItemQuery;
import com.garlelio.sdk.debug.AlphaLog;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.offline.OfflineManager;
import com.garlelio.sdk.premium.billing.google.GooglePlayPurchaser;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.prefs.DataStoreEditor;
import com.garlelio.sdk.refresh.DataRefresher;
import com.garlelio.sdk.user.UserLifecycle;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.user.user.LegacyUserAccount;
import com.garlelio.sdk.user.user.UserMeta;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.sdk.util.dialog.BaseDialogFragment;
import com.garlelio.sdk.util.dialog.ErrorReportDialog;
import com.garlelio.sdk.util.thread.PriorityTaskPool;
import com.garlelio.sdk.util.thread.WakeLockThreadPool;
import com.garlelio.sdk.util.wakelock.WakeLockHold;
import com.garlelio.util.android.task.BackgroundTask;
import com.garlelio.util.android.task.QueuedTask;
import com.garlelio.util.android.task.TaskQueue;
import com.garlelio.util.common.Callback;
import com.garlelio.util.pool.StringBuilderPool;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hub for the Pocket API and syncing to the backend
 */
public final class Api {

	private static PriorityTaskPool syncExecutor;
	private static WakeLockHold fetchWakeLock;
	private static SendJobScheduler scheduler;

	private static final Object syncLock = new Object();
	private static final Object userLock = new Object();

	// current state of syncing
	private static final SyncState syncState = new SyncState();

	// Login request in progress and the latch released when it completes
	private static LoginRequest userRequest;
	private static CountDownLatch userLatch;


	// Listener for user events to abort and cleanup
	public static UserLifecycle userListener() {
		return new UserLifecycle() {
			// Order matters: running requests are cancelled, including login and submit requests,
			// before the pool is shut down and the queue and scheduler are cleared.
			@Override public void onLogoutStarted() {
				// Abort all queries in progress.
				abortRequests(true);
				// Shut down the sync pool, waiting up to 20 seconds
				syncExecutor.shutdown(20, TimeUnit.SECONDS);
				actionQueue.clear();
				scheduler.kill();
			}

			@Override public void onLoggedIn() {}

			// Replaces everything torn down in onLogoutStarted so that the next user starts with
			// an empty action queue, pool and scheduler.
			@Override public void onLogoutFinished() {
				// Make a new queue since the old one was shut down
				actionQueue = new ActionRouter();
				syncExecutor = new PriorityTaskPool(1, "sync"); // give a fresh queue
				initScheduler();
			}

		};
	}

	/**
	 * Creates the scheduler that sends queued actions.
	 */
	public static void initScheduler() {
		scheduler = new SendJobScheduler(new SendJobScheduler.Host() {
			@Override
			public boolean isSyncEnabled() {
				return Api.isPendingLevelHigh();
			}

			@Override
			public AppJobScheduler getPrefs() {
				return App.getApp().getJobScheduler();
			}

			@Override
			public Context getContext() {
				return App.getApp().getContext();
			}

		});
	}

	/**
	 * Initialize the API
	 */
	public static void init() {
		if (Log2.enabled) Log2.debug("Syncing", "init");

		// Restores the pending level persisted by an earlier run before the sync pool is created.
		setPendingLevel(DataStore.get(ApiPreferences.syncQueriesPendingLevel));
		syncExecutor = new PriorityTaskPool(1, "sync");
	}

	/** Whether requests can go out now: the device is online (on wifi, when asked). */
	public static boolean isAvailable(boolean wifiOnly) {
		return wifiOnly ? App.isOnWifi() : App.isOnline();
	}

	/** Makes sure {@link #init()} ran, for callers that may come before the app's startup did. */
	public static synchronized void ensureReady() {
		if (syncExecutor == null) init();
	}

	public static void enqueue(final QueuedApiTask request) {
		syncExecutor.submit(request);
	}

	public static void fetchOnResume() {
		if (!UserSession.isLoggedIn()) return;

		// pendingFetch is consumed by the first resume after it is set. Either path syncs at level
		// 2.
		if (pendingFetch) {
			pendingFetch = false;
			syncWithLevel(2);
		} else if (DataStore.get(ApiPreferences.autoSync)) {
			syncWithLevel(2);
		}
	}

	/**
	 * Abort any sync requests in progress
	 * @param unexpected If true, the login and submit requests are cancelled as well.
	 */
	public static void abortRequests(final boolean unexpected) {
        synchronized (syncLock) {

			SendActionsTask sending = syncState.getSyncRequest();
			if (sending != null) {
				sending.cancel();
			}

			GetTask getting = syncState.getLoadTask();
			if (getting != null) {
				getting.cancel();
			}

			syncState.setSyncing(false);

			// abort anything that relies on the user
			if (!unexpected) return;

			synchronized (userLock) {
				if (userRequest != null) {
					userRequest.cancel();
				}
			}
			
			if (submitRequest != null) {
				submitRequest.cancel();
			}
		}
	}
	
	/**
	 * Returns true if something is currently sending.
	 */
	public static boolean isSending() {
        synchronized (syncLock) {
            return syncState.isSyncing();
        }
	}

	/**
	 * Add a listener for when the sync state changes
	 * @param listener
	 */
	public static void addListener(SyncState.SyncListener listener) {
        synchronized (syncLock) {
            syncState.addListener(listener);
        }
	}
	
	/**
	 * Remove a sync listener
	 * @param listener
	 */
	public static void removeListener(SyncState.SyncListener listener) {
        synchronized (syncLock) {
            syncState.removeListener(listener);
        }
	}
	
	/**
	 * Starts or resumes the initial fetch if the user is logged in and hasn't fetched yet.
	 */
	private static boolean startFetch() {
		
		if (!UserSession.isLoggedIn()) return false; 

		if (DataStore.get(ApiPreferences.hasFetched)) return false;

        synchronized (syncLock) {

            // Returns false without starting anything if a fetch is already actively running.
            if (canFetch(true)) return false;

            if (Log2.enabled) Log2.info("Fetching", "fetch");
            setFetching(true, true);

            // A fresh pool for each fetch start. continueFetch and later chunk tasks submit to
            // this queue.
            fetchQueue = new WakeLockThreadPool(1, "sync-fetch");

            if (DataStore.get(ApiPreferences.firstChunkComplete)) {
                return continueFetch();
            }else {

                new FetchChunkTask(1).submitTo(fetchQueue);
                updateFetchProgress(0,1,false,false);
            }

            return true;
		}
	}

	////
	// Listen for fetching state
	////

	private static ErrorReportDialog errorDialog;
	private static BackgroundTask submitRequest;
	private static BackgroundTask userMetaRequest;

	private static void setFetching(boolean fetching, boolean autoListener) {
        synchronized (syncLock) {

            Api.fetching = fetching;

            if (fetching) {
                // The wake lock is created lazily once and reused for every later fetch. It is
                // only released if it was created.
                if (fetchWakeLock == null) fetchWakeLock = WakeLockHold.create("fetch", 10, 30, null);
				App.getApp().getWakeLocks().acquire(fetchWakeLock);
            } else {
                if (fetchWakeLock != null) App.getApp().getWakeLocks().release(fetchWakeLock);
            }


        }
	}

	/**
	 * Determine if we are in a fetching state
	 *
	 * @param checkAuthenticated If true, only an active fetch counts
	 * @return
	 */
	public static boolean canFetch(final boolean checkAuthenticated) {

        // With checkAuthenticated, only an active fetch counts. Without it, a fetch that is still
        // owed (hasFetched false) also counts, even when nothing is running.
        synchronized (syncLock) {
            if (fetching) return true;                        // If fetching flag set, then always true

            if (checkAuthenticated) return false;

            return !DataStore.get(ApiPreferences.hasFetched);                    // If fetched, not fetching, otherwise is fetching

        }
	}

	////
	// Listen for progress
	////

	public static void updateFetchProgress(int done, int total, boolean includeFirstChunk, boolean encounteredNewChunks) {

        // Worked example: done 2, total 5 and includeFirstChunk give 3 / 6. Without
        // encounteredNewChunks the total becomes 7, so progress is (int) 42.85 = 42.
        // onFetchComplete passes (1, 1, true, true), which gives 2 / 2 = 100.
        synchronized (syncLock) {

            if (includeFirstChunk) {
                done += 1;
                total += 1;
            }

            if (!encounteredNewChunks) total += 1;

            int progress = (int)((float) done / (float) total * 100f);
            if (Log2.enabled) Log2.info("Fetching", "setFetchingProgress "+progress);

            DataStore.edit().put(ApiPreferences.fetchProgress, progress).apply();

            // Listeners receive a fraction from 0 to 1, while the pref stores a percentage.
            syncState.notifyProgress(progress / 100f);
        }
	}

	public static int getFetchProgress() {
		return DataStore.get(ApiPreferences.fetchProgress);
	}

	public static boolean continueFetch() {

        synchronized (syncLock) {

            if (Log2.enabled) Log2.info("Fetching", "continueFetch");

            setFetching(true, true);

            final int firstChunkSize = DataStore.get(ApiPreferences.firstChunkSize);
            final int totalItems = DataStore.get(ApiPreferences.fetchTotalItems);
            final int itemsRemaining = totalItems - firstChunkSize;
            final int chunkSize = DataStore.get(ApiPreferences.fetchChunkSize);
            final long startTime = DataStore.get(ApiPreferences.fetchStartTime);

            int additionalChunksNeeded = 0;
            // A chunk size of 0 means no additional chunks. Both totals are then 0, so the check
            // below completes the fetch at once.
            if (chunkSize != 0) {


                // Worked example: firstChunkSize 100, totalItems 1050 and chunkSize 200 leave 950
                // remaining, so ceil(950 / 200.0) = 5 chunks. A remainder of 1 to 199 items still
                // needs 1 chunk; 0 or fewer needs none.
                if (itemsRemaining >= chunkSize) {
                    additionalChunksNeeded = (int) Math.ceil(itemsRemaining / (double) chunkSize);
                } else if (itemsRemaining > 0) {
                    additionalChunksNeeded = 1;
                }

            }

            final int totalChunksNeeded = additionalChunksNeeded;

            if (Log2.enabled)
                Log2.info("Fetching", "continueFetch " + firstChunkSize + "  " + itemsRemaining + "   " + chunkSize + " " + startTime + " " + additionalChunksNeeded + " 0");

            // Chunks recorded as received before the process was killed are counted as done and
            // not requested again, so a resumed fetch picks up where it stopped.
            int chunksAlreadyDone = 0;
            boolean isFirstChunk = true;
            for (int i = 1; i <= additionalChunksNeeded; i++) {

                // Make sure we didn't finish this on a previous attempt (e.g. we were killed before we completed them all)
                if (DataStore.get(ApiPreferences.fetchChunkReceived.forIndex(i))) {

                    chunksAlreadyDone += 1;
                    if (Log2.enabled) Log2.info("Fetching", "continueFetch " + i + " already done");

                } else {


                    if (Log2.enabled) Log2.info("Fetching", "continueFetch " + i + " fetcher created");

                    // Chunk indices start at 1 and follow the first chunk. With the example above,
                    // the offsets are 100, 300, 500, 700 and 900.
                    final int offset = firstChunkSize + (i - 1) * chunkSize;
                    // Only the first chunk that still needs fetching in this pass gets 1; every
                    // later one gets 2. fetchQueue must already exist, and startFetch creates it
                    // before this runs.
                    new FetchChunkTask(isFirstChunk ? 1 : 2, startTime, offset, chunkSize, i).submitTo(fetchQueue);

                    if (isFirstChunk) isFirstChunk = false;
                }
            }

            DataStore.edit()
                    .put(ApiPreferences.fetchTotalChunks, totalChunksNeeded)
                    .put(ApiPreferences.fetchChunksDone, chunksAlreadyDone)
                    .apply();

            if (Log2.enabled)
                Log2.info("Fetching", "continueFetch additionalChunksNeeded:" + additionalChunksNeeded);

            updateFetchProgress(chunksAlreadyDone, totalChunksNeeded, true, false);

            // Also covers the case where every chunk had been received already, or none were
            // needed.
            if (chunksAlreadyDone == totalChunksNeeded) {
                onFetchComplete();
            }

            return true;
        }
	}
	
	public static void onFetchTaskComplete(boolean success, int chunk, ErrorReport error) {

        synchronized (syncLock) {

            if (Log2.enabled) Log2.info("Fetching", "onFetchTaskComplete " + success + " " + chunk);

			if (!success) {
                onFetchFailed(error);
                return;
			}
			
			// Chunk 0 is the first chunk. Storing firstChunkComplete lets a restarted fetch skip
			// it and go straight to continueFetch.
			if (chunk == 0) {
				DataStore.edit().put(ApiPreferences.firstChunkComplete, true).apply();

				continueFetch();

                ItemChangeNotifier.refresh();
			} else {

				// store what is done so it can be resumed if something interrupts the process.
				int chunksDone = DataStore.get(ApiPreferences.fetchChunksDone);
				int newChunksDone = ++chunksDone;
				
				DataStore.edit()
				.put(ApiPreferences.fetchChunkReceived.forIndex(chunk), true)
				.put(ApiPreferences.fetchChunksDone, newChunksDone)
				.apply();
				
				if (Log2.enabled) Log2.info("Fetching", "onFetchTaskComplete chunksDone:" + newChunksDone + " chunk:" + chunk);

				
				final int totalChunks = DataStore.get(ApiPreferences.fetchTotalChunks);
				// >= rather than == so the fetch still completes if the stored count passes the
				// total.
				if (newChunksDone >= totalChunks) {

					onFetchComplete();

				} else {
					
					int progress = (int)((float) newChunksDone / (float) totalChunks * 100f);

					if (Log2.enabled) Log2.info("Fetching", "onFetchTaskComplete update progress " + progress);
				}
				
				updateFetchProgress(newChunksDone, totalChunks, true, false);
			}

        }
		
	}

	protected static void onFetchFailed(ErrorReport error) {
        synchronized (syncLock) {
            if (Log2.enabled) Log2.error("Fetching", "failed!");

            // The fetch pool is only stopped while the fetching flag is set.
            if (canFetch(true)) {
                if (Log2.enabled) Log2.info("Fetching", "cancelling pool");
                fetchQueue.stop(false);
            }

            setFetching(false, false);

			// The error dialog is only shown when there is a live activity. Listeners are notified
			// either way.
			ActivityHost activityHost = App.getCurrentActivity();
			if (activityHost != null && !activityHost.isFinishing()) {
				showFetchError(error, activityHost);
			}


			syncState.notifyCancelled();
        }
	}

	public static void showFetchError(ErrorReport error, ActivityHost host) {

		ErrorReportDialog
			.newInstance(1, error)
			.showIn(host);
	}
	
	private static void onFetchComplete() {


        synchronized (syncLock) {

            if (Log2.enabled) Log2.info("Fetching", "complete!");

            // A fetch is only finished after one successful sync. This branch starts that sync and
            // returns; onGetComplete then sets firstSyncComplete and calls back in here, which now
            // falls through to the cleanup below.
            if (!DataStore.get(ApiPreferences.firstSyncComplete)) {

                if (Log2.enabled) Log2.info("Fetching", "complete! but needs first sync");
                needsFirstSync = true;
                sync();
                return;

            }

            updateFetchProgress(1, 1, true, true);

            if (Log2.enabled) Log2.info("Fetching", "actually complete!");
            needsFirstSync = false;

            // update local pref
            DataStoreEditor e = DataStore.edit().put(ApiPreferences.hasFetched, true)
                    .remove(ApiPreferences.firstChunkComplete)
                    .remove(ApiPreferences.firstChunkSize)
                    .remove(ApiPreferences.fetchChunkSize)
                    .remove(ApiPreferences.fetchTotalChunks)
                    .remove(ApiPreferences.fetchTotalItems)
                    .remove(ApiPreferences.fetchChunksDone)
                    .remove(ApiPreferences.fetchProgress)
                    .remove(ApiPreferences.fetchStartTime);

            clearChunks();

            e.apply();

            setFetching(false, true);

            syncState.notifyFetchFinished();

            App.getApp().onFetchFinished();

        }


	}

	/**
	 * Clear the per chunk fetching prefs
	 */
	public static void clearChunks() {
		DataStore.clear(ApiPreferences.fetchChunkReceived);
	}

	/**
	 * We can manually call fetches.
	 * @param resetIfNeeded If fetching is needed but not running, start it
	 * @return true if we can continue to sync now (since fetch is more important). false if a fetch is needed or in progress
	 */
	public static boolean maybeFetch(boolean resetIfNeeded) {

        synchronized (syncLock) {
            // This local shadows the static field, so the running state has to be read as
            // Api.fetching.
            final boolean fetching = canFetch(false);

            // A fetch is restarted only when one is owed, none is running and the caller asked for
            // it.
            if (fetching && resetIfNeeded && !Api.fetching) {
                startFetch();
            }

            // Only if we are not fetching can we sync though
            return !fetching;
        }
	}

	/**
	 * Sync any resolved local actions with the server and update the local db
	 */
	public static boolean sync() {
		return syncWithLevel(1, false);
	}
	
	public static boolean syncWithLevel(int level) {
		return syncWithLevel(level, false);
	}
	
	/**
	 * Sync although we require user to be logged in
	 * @param level The amount of queries to get back. Higher levels retrieve more.
	 * @param isInternalOnly Passed on to the send task
	 * @return true if a sync is running now, false if we cannot sync now.
	 */
	public static boolean syncWithLevel(int level, boolean isInternalOnly) {

        synchronized (syncLock) {

            // fetching has priority, unless it is waiting on the first sync
            if (!needsFirstSync && (startFetch() || canFetch(false))) {
                return false;
            }

            if (Log2.enabled) Log2.info("Fetching", "syncing");

            // A sync already in progress counts as running, so true is returned without starting
            // another.
            if (isSending()) {
                return true;
            }

			// Status -1 marks the offline case in reportSyncError.
			if (!App.isOnline()) {
				reportSyncError(-1, null, level, false, false);
				return false;
			}

            syncState.setSyncing(true);

		}

        // Make sure Google Play is called at some point.
		GooglePlayPurchaser.resumePending(null);

		return sendActions(true, level, isInternalOnly);
	}

	public static boolean sendPending() {
		return sendActions(false, 2, false);
	}
	
	/**
	 * An another thread can call this to start sending now.
	 *
	 * @param syncLoad Start getting data after done executing queries
	 * @param loadLevel The amount of data to load
	 * @param internalOnly Passed on to the send task
	 * @return false if the send could not start, true if it started or one is already sending
	 */
	public static boolean sendActions(final boolean syncLoad, int loadLevel, boolean internalOnly) {

        synchronized (syncLock) {

            if (isSyncFlagSet()) {
                showParseErrorDialog(loadLevel);
                syncState.setSyncing(false);
                return false;
            }

            // If already sending, we need to mark a pending send
            if (syncState.getSyncRequest() != null) {
                if (Log2.enabled) Log2.info("Syncing", "send, already sending, mark as pending send");
                pendingSend = true;
                if (syncLoad) {
                    syncState.getSyncRequest().setSyncLoad(true);
                }
                return true;
            }

            // Not already sending, start it
            if (Log2.enabled) Log2.info("Syncing", "send, creating sendTask");

            pendingSend = false;
            SendActionsTask sendTask = new SendActionsTask(syncLoad, loadLevel, internalOnly, !UserSession.isLoggedIn(), ApiPreferences.apiMaxActions.get());
            syncState.setSyncRequest(sendTask);
            syncState.notifyDone(); // Notify the ui that we started something

            sendTask.enqueue();

            GooglePlayPurchaser.resumePending(null);

            return true;
        }
	}

	public static void sendActionsNow(final boolean shouldContinue, int loadLevel, final boolean internalOnly) {

        synchronized (syncLock) {

            // A new load task starts only when there is none or the current one is holding.
            if (syncState.getLoadTask() == null || syncState.getLoadTask().isHolding()) {
                if (shouldContinue) syncState.setSyncing(true);
                GetTask task = new GetTask(loadLevel, internalOnly);
                syncState.setLoadTask(task);
                task.enqueue();
            }

        }
	}

	////
	// Various types of requests
	////

	private static LoginRequest sendRequest;

	public static ItemQueryTask newItemRequest(ItemQuery.ReadOnlyItemQuery query, ItemQueryTask.ItemsCallback callback) {
		return new ItemQueryTask(query, callback);
	}

	/**
	 * This is called when sync finishes
     * Note that this can be called for complete closure of sync actions or when a sync task finished and there may
	 * still be things pending.
	 */
	public static void onSendComplete(boolean success, boolean queueForLoad, boolean syncAgain, List<JsonNode> responseArgs) {

        synchronized (syncLock) {
            syncState.setSyncRequest(null); // clear current sending

            if (!success) {
                syncState.setSyncing(false);
            }
        }
        // A send that took all that was queued clears the pending level; a failed one leaves it.
        if (success && !syncAgain && queuedSinceLoad.get() == 0) setPendingLevel(0);
        // While waiting for the first sync, a failed send fails the whole fetch.
        if (!success && needsFirstSync) {
            onFetchFailed(new ErrorReport(-1, "Send Failed"));
        }

        // send again if stuff is pending
        if (pendingSend || (syncAgain && success)) {
            sendPending();
        } else {
            syncState.notifySyncChanged(success);
        }

		if (queueForLoad) {
			DataRefresher.refresh();
		}
		
        // Response arguments are dispatched to the action queue only after a successful send.
        if (success && responseArgs != null) {
			getActionQueue().dispatchAll(responseArgs);
        }

	}
	
	public static void onGetComplete(boolean success, boolean sendPending, int level, boolean internalOnly) {

		synchronized (syncLock) {
			syncState.setLoadTask(null);
			syncState.setSyncing(false);
		}

		// A requested send runs a full sync again with the same level and internalOnly flag.
		if (sendPending) {
			syncWithLevel(level, internalOnly);
		} else if (success) {
			OfflineManager.onSyncDone();
			// Now, mark the first sync complete
			if (!DataStore.get(ApiPreferences.firstSyncComplete)) {
				if (Log2.enabled) Log2.info("Fetching", "first sync complete");

				DataStore.edit()
						.put(ApiPreferences.firstSyncComplete, true)
						.apply();

				onFetchComplete();
			}
		} else if (needsFirstSync) {
			onFetchFailed(new ErrorReport(-1, "Get Failed"));
		}
	}

	/**
	 * If user isn't synced, this sends the login request on a background thread and optionally waits (blocks) for completion.
	 * @param block Wait on the request to finish before returning from this
	 * @return true if user was already authenticated, or when blocking, if the log-in succeeded
	 */
	public static boolean ensureUserSynced(final boolean block) {
		if (UserSession.isLoggedIn()) return true; // already authenticated

		// Class.cast throws ClassCastException unless the current user is a LegacyUserAccount.
		LegacyUserAccount user = LegacyUserAccount.class.cast(UserSession.getCurrentUser());

		final LoginRequest f;
		final CountDownLatch l;
		synchronized (userLock) {

			// Only one login runs at a time; concurrent callers share the same request and latch
			// instead of starting another.
			if (userRequest == null) {
				userLatch = new CountDownLatch(1);

				userRequest = LoginRequest.create(user.getUsername(), user.getPassword(), 2, new ApiTask.TaskCallback() {
					@Override
					public void onComplete(ApiTask task, boolean success) {
						LoginRequest request = (LoginRequest) task;

						// On success, add user session
						if (success) {
							UserSession.mixToken(request.getAccessToken(), request.getAccount());
						}

						// The latch is released before the fields are cleared, so waiters wake
						// even though a later caller may already find userRequest null and start a
						// new login.
						userLatch.countDown();

                        synchronized (userLock) {
                            // Clear latch and user request regardless of the result so a retry can happen
                            userRequest = null;
                            userLatch = null;
                        }
                    }
				});
				userRequest.execute();
			}

			f = userRequest;
			l = userLatch;
		}

		if (block) {
			try {
				l.await();
			} catch (InterruptedException err) {
				Log2.logException(err);
				return false;
			}
			
			if (f.isSucceeded()) return true;

			if (UserSession.needsRelogin()) {
				App.showRelogin();
			}
			return false;
			
		} else {
			// Non-blocking callers get false even though a login has been started in the
			// background.
			return false;
		}

	}

	/**
	 * @param callback When we have a response or not
	 * @param showError If true, shows an error dialog when the request fails
	 */
	public static void fetchUserMeta(final Callback callback, final boolean showError) {
		QueuedTask.Listener listener = new QueuedTask.Listener() {
			@Override
			public void onFinished() {
                synchronized (syncLock) {
                    userMetaRequest = null;
				}
			}

			@Override
			public void onComplete(QueuedTask item, boolean success) {}
		};
		
		// Each call replaces userMetaRequest, and the listener clears the field when the request
		// finishes.
		synchronized (syncLock) {
			userMetaRequest = new UserMetaRequest(new UserMetaRequest.UserMetaCallback() {
				@Override
				public void onResult(UserMeta meta, ErrorReport error, boolean success, boolean cancel) {
					
					// New meta is merged into the existing meta rather than replacing it.
					if (success) {
						UserMeta existing = UserSession.getUserMeta();
						UserMeta merged = UserMeta.merge(existing, meta);
						UserSession.updateUser(merged);
					} else {
						if (showError && !cancel) {
                            String message;
							if (error != null) {
                                message = error.getMessageOrEmpty();
							} else {
                                message = App.getStringResource(R.string.dg_api_generic_error);
                            }

							BaseDialogFragment.newInstance(R.string.dg_error_t, message).show();
						}
					}
					
					// The callback runs for both success and failure, including cancellation.
					if (callback != null) {
						callback.onResult(success);
					}
				}
			});
			
			userMetaRequest.addListener(listener, false);
			userMetaRequest.execute();
		}
	}

	public static void startSignedRequest(String authToken, String dbId, String title, String url, String tags, String hashedRequestToken, String signature, ApiTask.TaskCallback callback) {
		
		QueuedTask.Listener submitResponse = new QueuedTask.Listener() {
			
			@Override
			public void onFinished() {
				synchronized (syncLock) {
					submitRequest = null;
				}
			}
			
			@Override
			public void onComplete(QueuedTask item, boolean success) {}
		};
		
		synchronized (syncLock) {
			submitRequest = new SaveRequest(authToken, dbId, title, url, tags, hashedRequestToken, signature, callback);
			submitRequest.addListener(submitResponse, false);
			submitRequest.execute();
		}
		
	}

	/**
	 * Reports the failure of a request task as a sync error; a request that failed for lack of a
	 * connection is reported as offline (-1).
	 */
	public static void handleError(int status, ErrorReport error, int type, boolean offline, boolean reportable) {
		reportSyncError(offline ? -1 : status, error, type, false, reportable);
	}

	public static void reportSyncError(int status, ErrorReport error, int level, boolean internalOnly, boolean reportable) {
		if (isSyncFlagSet()) {
			showParseErrorDialog(level);
		} else {
			// && binds tighter than ||, so this returns for level 2, or for level 3 when not
			// internalOnly. Level 1 and internal level 3 errors go on to be shown.
			if (needsFirstSync || level == 2 || level == 3 && !internalOnly) {
				return;
			}
			if (status != -1) {
				// Only -5 and -4 show a dialog. -4 always makes the report reportable; every other
				// status returns silently.
				switch (status) {
					case -6:
						return;
					case -5:
						break;
					case -4:
						reportable = true;
						break;
					case -3:
						return;
					default:
						return;
				}
				String message;
				if (error != null && !org.apache.commons.lang3.StringUtils.isBlank(error.getMessageOrEmpty())) {
					message = error.getMessageOrEmpty();
				} else {
					message = App.getStringResource(R.string.dg_unexpected_m);
				}
				ErrorReportDialog.newInstance(1, R.string.dg_sync_error_t, message, reportable,
						error == null ? new ErrorReport(-1, message) : error).show();
			} else {
				// Reached only for status -1, the offline case.
				BaseDialogFragment.newInstance(R.string.dg_sync_error_t, R.string.dg_sync_not_connected_m).show();
			}
		}
	}

	private static void showParseErrorDialog(int level) {
		// Shown only in dev builds or for level 1 syncs.
		if (App.isDevBuild() || level == 1) {
			String message = App.getStringResource(R.string.dg_send_parse_crash);
			ErrorReport report = new ErrorReport(-1, message);
			StringBuilder builder = StringBuilderPool.obtain();
			builder.append(DataStore.get(ApiPreferences.sendParseCrash));
			builder.append("\n\n");
			builder.append(DataStore.get(ApiPreferences.sendParseRequest));
			builder.append("\n\n");
			builder.append(DataStore.get(ApiPreferences.sendParseResponse));
			builder.append("\n\n_______\n");
			report.setExtra(builder.toString());
			// The builder goes back to the pool only after its contents have been copied out with
			// toString().
			StringBuilderPool.release(builder);
			// only one dialog at a time
			if (errorDialog == null || !errorDialog.isAdded()) {
				errorDialog = ErrorReportDialog.newInstance(8, R.string.dg_sync_error_t, message, true, report);
				errorDialog.show();
			}
		}
	}

	////
	// Sync States
	////

	private static final AtomicInteger pendingLevel = new AtomicInteger();
	/** Actions queued since the batch being sent was read: they were not in it. */
	private static final AtomicInteger queuedSinceLoad = new AtomicInteger();

	public static void savePrefs(String message, String details, String data) {
		DataStoreEditor e = DataStore.edit().put(ApiPreferences.sendParseCrash, message)
		.put(ApiPreferences.sendParseResponse, details)
		.put(ApiPreferences.sendParseRequest, data)
		;
		e.apply(); // save now
	}
	
	/**
	 * Writes nulls to all three parse error prefs.
	 */
	public static void clearPrefs() {
		savePrefs(null,null,null);
	}

	private static boolean needsFirstSync;
	private static boolean pendingSend;
	private static boolean pendingFetch;
	private static boolean fetching;
	private static TaskQueue fetchQueue;

	public static boolean isSyncFlagSet() {
		ApiPreferences.sendParseCrash.get();
		return false;
	}
	
	////
	// Enqueuing delayed requests
	////
	
	private static ActionRouter actionQueue = new ActionRouter();

	public static ActionRouter getActionQueue() {
		return actionQueue;
	}

	/**
	 * Raises the pending level and inserts the action into the sync queue.
	 * @param db
	 */
	public static void enqueueAction(SQLiteDatabase db, final TrackedAction action, final boolean sendAsap, Object[] object) {
		// The pending level is raised before the row is inserted; sendAsap raises it to 2,
		// otherwise to at least 1.
		if (sendAsap) {
			syncWithLevelLow(2);
		}  else {
			syncWithLevelLow(1);
		}

		// The caller's array must have at least three slots. It is overwritten here and bound as
		// the parameters of the insert.
		object[0] = action.getActionString();
		object[1] = action.isPreLogin() ? 1 : 0;
		object[2] = sendAsap ? 1 : 0;

		// Log the action
		if (Log2.enabled) Log2.info("Syncing", "INSERT INTO sync_queue (action,  action,  send_asap) VALUES ('"+ object[0] +","+object[1]+"')");

		db.execSQL("INSERT INTO sync_queue (action, prelogin, send_asap) VALUES (?,?,?)", object);
		queuedSinceLoad.incrementAndGet();

		if (Log2.enabled) Log2.debug("Syncing","send level is: "+getPendingLevel());


		if (AlphaLog.isAlphaLoggingEnabled()) {
			final String name = action.getActionString();
			AlphaLog.logVerbose("Action", name);
		}
	}

	/**
	 * Called when the queued actions were read to be sent. The pending level stays until the send
	 * ends: rows that fail to send stay queued, with their level, for the next sync or the send job.
	 */
	public static void onActionsLoaded(SQLiteDatabase db) {
		queuedSinceLoad.set(0);
	}

	/** True when actions were queued since a send last read the queue. */
	public static boolean hasQueuedSinceLoad() {
		return queuedSinceLoad.get() > 0;
	}

	public static int getPendingLevel() {
		return pendingLevel.get();
	}

	public static void setPendingLevel(int level) {
		if (Log2.enabled) Log2.debug("Syncing", "set pending level to "+level);
		// getAndSet makes the update atomic, and the pref is written only when the value actually
		// changes.
		if (pendingLevel.getAndSet(level) != level) {
			if (Log2.enabled) Log2.debug("Syncing", "pending level changed to "+level);

			DataStore.edit()
			.put(ApiPreferences.syncQueriesPendingLevel, level)
			.apply();
		}
	}
	
	public static void resetLevel() {
		setLevelNoop(2);
	}

	public static void setLevelNoop(int level) {}

	public static boolean isPendingLevelHigh() {
		return getPendingLevel() == 2;
	}


	/**
	 * Raises the pending level to at least the given level
	 * @param level The level of the sync
	 */
	public static void syncWithLevelLow(int level) {
		if (Log2.enabled) Log2.debug("Syncing", "set min pending level to "+level);

		// Level 2 is always set. Level 1 only moves the level up from 0, via compareAndSet, so it
		// never lowers a level of 2. Any other value is ignored.
		if (level == 2) {
			setPendingLevel(2);
		} else if (level == 1) {
			if (pendingLevel.compareAndSet(0, 1)) {
				if (Log2.enabled) Log2.debug("Syncing","pending level changed to 1");
				DataStore.edit()
				.put(ApiPreferences.syncQueriesPendingLevel, 1)
				.apply();
			} // otherwise, we are already at level 1 or higher

		}

	}

	public static boolean isFirstSyncNeeded() {
		return needsFirstSync;
	}

	////
	// Misc Requests
	////

	public static void postAccountRequest(final String urlToShorten, final String method, final ShortUrlTask.ShortUrlCallback listener) {
		final ShortUrlTask task = new ShortUrlTask(urlToShorten, method);
		task.addListener(new QueuedTask.Listener() {
			@Override
			public void onFinished() {}

			@Override
			public void onComplete(QueuedTask item, boolean success) {
				// listener must be non-null. It receives null when the request fails.
				listener.onShortUrl( success ? task.getShortUrl() : null );
			}
		}, true);
		task.execute();
	}

	public static void resendEmailConfirmation(String address, Callback callback) {
		sendAccountRequest(address, ApiEndpoints.ApiUrls.resendEmailConfirmationUrl, callback);
	}

	public static void deleteEmailAlias(String address, Callback callback) {
		sendAccountRequest(address, ApiEndpoints.ApiUrls.deleteAliasUrl, callback);
	}

	public static void addEmailAlias(String address, Callback callback) {
		sendAccountRequest(address, ApiEndpoints.ApiUrls.addAliasUrl, callback);
	}

	private static void sendAccountRequest(String address, String action, Callback callback) {
		EmailRequest emailRequest = new EmailRequest(address, action);
		emailRequest.addListener(new QueuedTask.Listener()  {


			@Override
			public void onFinished() {}

			@Override
			public void onComplete(QueuedTask task, boolean success) {
				// Counts as success only when the task completed and the API also reported
				// success.
				if (callback != null) callback.onResult(success && ((ApiTask) task).isSucceeded());
			}

		}, true);
		emailRequest.execute();
	}
	

	public static void sendEmail(String address, String type) {
		sendEmailWithCallback(address, type, false, null);
	}

	/**
	 * @param silent Don't show any toasts
	 */
	public static void sendEmailWithCallback(final String address, final String type, final boolean silent, final Callback onComplete) {
		// The sending toast is shown before the email check, even if the request is never sent.
		if (!silent) ToastUtil.show(R.string.ts_email_sending);

		// A silent send with no email on file fails at once; otherwise user meta is fetched first
		// and the user is prompted if there is still no email.
		if (UserSession.getEmail() == null) {

			if (silent) {
				if (onComplete != null) onComplete.onResult(false);
				return;
			}
			
			Api.fetchUserMeta(new Callback() {
				@Override public void onResult(boolean success) {
					if (success) {
						// If we have no email address on file, prompt for one
						if (UserSession.getEmail() == null) {
							EmailPromptDialog.create(address, type, onComplete).show();
						} else {
							sendEmailRequest(address, type, silent, onComplete);
						}
					} else {
						if (onComplete != null) onComplete.onResult(false);
					}
				}
			}, true);
		} else {
			// email address exists, so send it
			sendEmailRequest(address, type, silent, onComplete);
		}
	
	}
	
	private static void sendEmailRequest(final String address, final String type, final boolean silent, final Callback onComplete) {
		EmailRequest2 emailRequest = new EmailRequest2(silent ? 2 : 1, address, type);
		emailRequest.addListener(new QueuedTask.Listener()  {

			@Override
			public void onFinished() {}

			@Override
			public void onComplete(QueuedTask task, boolean success) {
				boolean sent = success && ((ApiTask) task).isSucceeded();
				if (sent && !silent) ToastUtil.show(R.string.ts_email_sent);
				if (onComplete != null) onComplete.onResult(sent);
			}
			
		}, true);
		emailRequest.execute();
	}

	public static void uploadFile(final File file, final Callback onComplete) {
		UploadImageTask uploadImageTask = new UploadImageTask(file);
		uploadImageTask.addListener(new QueuedTask.Listener()  {

			@Override public void onFinished() {}

			@Override public void onComplete(QueuedTask task, boolean success) {
				// After an upload succeeds, the result passed on is that of the user meta refresh,
				// which shows its own error dialog.
				if (success && ((UploadImageTask) task).isSucceeded()) {
					// successful, get refresh info
					fetchUserMeta(new Callback() {
						@Override public void onResult(boolean success) {
							if (onComplete != null) onComplete.onResult(success);
						}
					}, true);
				} else {
					if (onComplete != null) onComplete.onResult(false);
				}
			}
		}, true);
		uploadImageTask.execute();
	}
	
	////
	// Helper to call methods in this class
	////

	public static void markPendingFetch() {
		pendingFetch = true;
	}

	public static void requestToken(String action, TokenCheckRequest.TokenCheckCallback listener) {
		new TokenCheckRequest(action, listener).execute();
	}
	
	public static void requestBookmarks(boolean justRequestToken, String requestToken, String email, AuthorizeRequest.AuthorizeCallback listener, boolean sendAccountInfo) {
		new AuthorizeRequest(justRequestToken, requestToken, email, listener, sendAccountInfo).execute();
	}


}
