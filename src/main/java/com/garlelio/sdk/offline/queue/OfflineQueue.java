package com.garlelio.sdk.offline.queue;

import com.garlelio.app.App;
import com.garlelio.sdk.offline.OfflineManager;
import com.garlelio.sdk.offline.download.DownloadItem;
import com.garlelio.sdk.offline.download.OfflineRequest;
import com.garlelio.sdk.util.thread.PriorityTaskPool;
import com.garlelio.util.android.task.BackgroundTask;
import com.garlelio.util.android.thread.PausableExecutor;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs offline requests on a task pool and hands download items to a set of workers.
 * The queue only counts as ready while all of its required ready flags are set.
 */
public class OfflineQueue {


	private AtomicBoolean wifiReady = new AtomicBoolean(false);
	private AtomicBoolean chargingReady = new AtomicBoolean(false);
	private AtomicBoolean foregroundReady = new AtomicBoolean(false);
	private AtomicBoolean storageReady = new AtomicBoolean(false);
	private AtomicBoolean idleReady = new AtomicBoolean(false);

	private final PriorityTaskPool queue;
	private final ArrayList<OfflineWorker> workers = new ArrayList();


	/**
	 Creates the queue and one worker for each process thread of the config.
	 */
	public OfflineQueue(int maxQueueSize, QueueConfig config) {

		// The pool gets one thread per worker, so each worker can have one request running.
		queue = new PriorityTaskPool(config.getProcessCount(), "off-queue");

		for (int i = 0; i < config.getProcessCount(); i++) {
			// The config's write count becomes the worker's process thread count, and its priority
			// becomes the write thread count.
			workers.add(new OfflineWorker(config.getWriteCount(), config.getPriority()));
		}
	}

    /**
     * Finds an idle worker and assigns it to the given queue
     * @return The worker or null if none are available
     */
    public OfflineWorker acquireWorker(DownloadItem queue) {
        // Checking for idle and assigning happen under one lock, so two callers cannot get the
        // same worker.
        synchronized (workers) {
            for (OfflineWorker worker : workers) {
                if (worker.isIdle()) {
                    worker.assign(queue);
                    return worker;
                }
            }
            // Returns null when every worker already has an item; the caller must handle that.
            return null;
        }
    }

	/**
	 Sets one of the ready flags and resumes the queue.

	 @param force if true, the workers are resumed as well
	 @return always true
	 */
	public boolean setFlag(int flagName, boolean force) {

		// The result is ignored here, so the queue resumes even if other required flags are still
		// clear.
		applyFlag(flagName, true);

		queue.resume();
		if (force) {
			// Resuming the workers is posted, then run as a background task, so it happens after
			// this call returns.
			App.post(new Runnable() {
				@Override
				public void run() {
					new ToggleWorkersTask(true).execute();
				}
			});
		}
		return true;
	}



	/**
	 Clears one of the ready flags. If the required flags are then no longer
	 all set, the queue and the workers are paused.

	 @return true if the queue was paused
	 */
	public boolean clearFlag(int flagName) {
		// Any clear that leaves a required flag unset pauses the queue again, even if it was
		// already paused.
		if (!applyFlag(flagName, false)) {
			queue.pause();

			App.post(new Runnable() {
				@Override
				public void run() {
					new ToggleWorkersTask(false).execute();
				}
			});
		}
		else {
			return false;
		}
		return true;
	}


	/**
	 Sets the given flag

	 @return true if all required flags are set
	 */
	private boolean applyFlag(int flagName, boolean val) {
		// Flag ids are 1, 2, 3, 5 and 6. Any other id changes nothing and only reports the current
		// state.
		switch (flagName) {
			case 1:
				wifiReady.set(val);
				break;
			case 2:
				chargingReady.set(val);
				break;
			case 3:
				foregroundReady.set(val);
				break;
			case 5:
				storageReady.set(val);
				break;
			case 6:
				//not part of the ready check below
				idleReady.set(val);
				break;
		}

		// All four flags start false, so nothing counts as ready until each has been set once.
		return wifiReady.get() &&
				     foregroundReady.get() &&
				     chargingReady.get() &&
				     storageReady.get();
	}

	/** @return true if the queue is actively processing */
	public boolean isBusy() {
		return queue.isBusy();
	}


	/**
     * Applies the thread counts of the given config to the queue and its workers
     */
    public void reconfigure(QueueConfig config) {
        // Only the pool's thread counts change; the number of workers stays the one made in the
        // constructor.
        queue.setThreadCounts(config.getProcessCount(), config.getProcessCount());

        synchronized (workers) {
            for (OfflineWorker worker : workers) {
                worker.setThreadLimits(config.getWriteCount(), config.getPriority());
            }
        }
    }

	/**
	 Adds the request to the queue.
	 */
	public void enqueue(OfflineRequest request) {
		queue.enqueue(request);
	}

	public void pause() {
		queue.setRunning(false);
	}

	/**
	 * Waits for the queue and then for each worker, up to 60 seconds each.
	 */
	public void shutdown() {
		// Each wait is bounded separately, so a full shutdown can take up to 60 seconds plus 60
		// for each worker.
		queue.getWithTimeout(60, TimeUnit.SECONDS);

		synchronized (workers) {
				/* Let the workers also finish up processing anything they were given. */
			for (OfflineWorker worker : workers) {
				worker.drain();
			}
		}
	}

	public void setPaused(boolean paused) {
		//while paused, notify listeners once the queue reports it is no longer paused
		PausableExecutor.PauseListener currentListener = paused ? new PausableExecutor.PauseListener() {
			@Override
			public void onPauseChanged(boolean value) {
				if (!value) {
					OfflineManager.notifyListeners();
				}
			}
		} : null;


		// Passing null when unpaused removes any listener set earlier.
		queue.setPauseListener(currentListener);
	}



	private class ToggleWorkersTask extends BackgroundTask {

		private boolean enable;

		public ToggleWorkersTask(boolean enable) {
			this.enable = enable;
		}

		@Override
		protected void doInBackground() {
			// Holds the same lock as acquireWorker, so the worker list is stable while they are
			// toggled.
			synchronized (workers) {
				for (OfflineWorker worker : workers) {
					if (enable) {
						worker.resume();
					}
					else {
						worker.pauseQueues();
					}
				}
			}
		}
	}
}
