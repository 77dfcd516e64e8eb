/*
 * Tracks whether a sync is running and which send and load tasks belong to it, and passes sync
 * events to registered listeners. The state fields share one lock, while the listener list is
 * guarded by itself. Listeners are held through weak references, so a listener that nothing else
 * references can be collected and is then skipped; callers must keep their own strong reference.
 * Each notification walks a copy of the list, so listeners may register or unregister during a
 * callback.
 */
package com.garlelio.sdk.api;

import com.garlelio.app.App;
import com.garlelio.sdk.api.request.GetTask;
import com.garlelio.sdk.api.request.SendActionsTask;
import com.garlelio.sdk.debug.Log2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class SyncState {
	private final ArrayList<WeakReference<SyncListener>> listeners = new ArrayList<>();

	private final Runnable startRunnable = () -> notifySyncState(true);

	private final Runnable stopRunnable = () -> notifySyncState(false);

	private final Object lock = new Object();

	private boolean syncing;
	private SendActionsTask syncRequest;
	private GetTask loadTask;

	protected SyncState() {}

	protected void setSyncing(final boolean b) {
		if (Log2.enabled) Log2.debug("Syncing", "SyncState set " + b);
		synchronized (lock) {
			if (syncing == b) {
				return;
			}
			syncing = b;
		}
		// Posting happens outside the lock and only on a real change, so calling setSyncing(true)
		// twice queues just one onSyncStarted.
		App.post(b ? startRunnable : stopRunnable);
	}

	public boolean isSyncing() {
		synchronized (lock) {
			if (Log2.enabled) Log2.debug("Syncing", "SyncDelegate mSyncing == " + syncing + " isCancelling == " + isCancelling());
			// A sync whose send or load task has been cancelled already reports false here, even
			// before setSyncing(false) runs.
			return syncing && !isCancelling();
		}
	}

	public boolean isCancelling() {
		synchronized (lock) {
			return (syncRequest != null && syncRequest.isCancelled()) || (loadTask != null && loadTask.isCancelled());
		}
	}

	protected void setLoadTask(GetTask loadTask) {
		synchronized (lock) {
			this.loadTask = loadTask;
		}
	}

	protected void setSyncRequest(SendActionsTask syncRequest) {
		synchronized (lock) {
			this.syncRequest = syncRequest;
		}
	}

	public static interface SyncListener {
		void onSyncStarted();
		void onProgress(float progress);
		void onSyncChanged(boolean needsSync);
		void onSyncStopped();
		void onCancelled();
		void onFetchFinished();
		void onDone();
	}

	public static class SyncListenerAdapter implements SyncListener {
		@Override public void onSyncStarted() { }
		@Override public void onProgress(float progress) { }
		@Override public void onSyncChanged(boolean needsSync) { }
		@Override public void onSyncStopped() { }
		@Override public void onCancelled() { }
		@Override public void onFetchFinished() { }
		@Override public void onDone() { }
	}

	interface ListenerAction {
		void apply(SyncListener listener);
	}

	private <T> void notifyListeners(ListenerAction action) {
		ArrayList<WeakReference<SyncListener>> listenersCopy;
		synchronized (listeners) {
			// Only the copy is taken under the lock. Callbacks run without it, so a listener that
			// calls addListener or removeListener does not change the list being iterated.
			listenersCopy = new ArrayList<>(listeners);
		}
		for (WeakReference<SyncListener> wr : listenersCopy) {
			SyncListener l = wr.get();
			if (l != null) {
				action.apply(l);
			}
		}
	}

	protected void notifyDone() {
		notifyListeners(SyncListener::onDone);
	}

	protected void notifySyncChanged(boolean isClean) {
		notifyListeners((l) -> l.onSyncChanged(isClean));
	}


	protected GetTask getLoadTask() {
		synchronized (lock) {
			return loadTask;
		}
	}
	protected SendActionsTask getSyncRequest() {
		synchronized (lock) {
			return syncRequest;
		}
	}

	public void addListener(SyncListener l) {
		synchronized (listeners) {
			// Adding also prunes references whose listeners were collected. A listener added twice
			// gets two entries and is notified twice.
			listeners.add(new WeakReference<>(l));
			Iterator<WeakReference<SyncListener>> it = listeners.iterator();
			while (it.hasNext()) {
				if (it.next().get() == null) {
					it.remove();
				}
			}
		}
	}

	public void removeListener(SyncListener l) {
		synchronized (listeners) {
			Iterator<WeakReference<SyncListener>> it = listeners.iterator();
			while (it.hasNext()) {
				// Matches by identity and removes only the first entry, so a listener added twice
				// needs two calls to remove.
				if (it.next().get() == l) {
					it.remove();
					return;
				}
			}
		}
	}

	protected void notifyFetchFinished() {
		notifyListeners(SyncListener::onFetchFinished);
	}

	protected void notifyCancelled() {
		notifyListeners(SyncListener::onCancelled);
	}

	protected void notifyProgress(float progress) {
		notifyListeners((l) -> l.onProgress(progress));
	}

	private void notifySyncState(boolean requested) {
		if (requested) {
			notifyListeners(SyncListener::onSyncStarted);
		} else {
			notifyListeners(SyncListener::onSyncStopped);
		}
	}
}
