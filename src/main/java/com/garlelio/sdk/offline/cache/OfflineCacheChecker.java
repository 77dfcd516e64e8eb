/*
 * Checks, on the UI thread, whether the offline cache store can be used, and reports the outcome
 * to every queued listener. resolve queues a listener, and only a caller that finds the queue
 * empty starts a check; later callers wait for that same result. checkCache reads the store's
 * volume state and either reports at once or shows a dialog that cannot be cancelled, whose
 * buttons report later, possibly after moving the cache to internal storage or clearing it.
 * notifyCallbacks empties the shared queue under its lock and then calls each listener outside the
 * lock.
 */
package com.garlelio.sdk.offline.cache;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.AppMode;
import com.garlelio.sdk.debug.EventLog;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.storage.StorageManager;
import com.garlelio.sdk.util.storage.StorageVolume;
import com.garlelio.util.file.FileSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OfflineCacheChecker {

    /**
     * Free-space limit for a READY volume: checkCache shows the out-of-space dialog when free
     * space is at or below this value, which FileSize.toBytes derives from the 2.0F argument.
     */
    private static final long lowSpaceThreshold = FileSize.toBytes(2.0F);

    /**
     * Receives the outcome of one check; each listener queued while that check is pending is
     * called once, in queue order, when it ends.
     */
    public interface ResultListener {
        void onResult(boolean sucess, boolean refresh);
    }

    /**
     * Listeners waiting on the pending check, guarded by synchronizing on the list itself; while
     * it is non-empty a check or one of its dialogs is still open, so new callers only join it.
     */
    private final List<ResultListener> callbacks = new ArrayList<>();

    public void resolve(ResultListener listener) {
        // In internal mode the caller's full stack trace goes to the event log, so each request
        // for a check can be traced to its origin.
        if (AppMode.isInternal()) EventLog.log("STRERES resolve " + Arrays.toString(Thread.currentThread().getStackTrace()));

        // A null listener becomes a no-op so the queue never holds null and notifyCallbacks can
        // call every entry without checks.
        if (listener == null) {
            listener = new ResultListener() {
                @Override
                public void onResult(boolean sucess, boolean refresh) {
                }
            };
        }

        synchronized (callbacks) {
            // A check is already pending: join it rather than start another, so only one check and
            // one set of dialogs run at a time.
            if (!callbacks.isEmpty()) {
                callbacks.add(listener);
                return;
            }
            callbacks.add(listener);
        }

        // The check builds and shows AlertDialogs, so it is posted to the UI thread; the post
        // happens after the lock is released.
        App.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkCache();
            }
        });
    }

    private void checkCache() {
        // With no foreground activity no dialog can be shown, so the check ends at once and every
        // queued listener gets (false, false).
        final ActivityHost activity = App.getCurrentActivity();
        if (activity == null) {
            notifyCallbacks(false, false);
            return;
        }

        OfflineReader sm = null;
        StorageVolume volume = null;
        StorageVolume.AvailabilityState state;
        // A CacheException while getting the store or its volume counts as an unavailable volume;
        // sm or volume may then stay null, and the UNAVAILABLE branch returns before either is
        // used.
        try {
            sm = CacheManager.getStore();
            volume = sm.getVolume();
            state = volume.getState();
        } catch (CacheException e) {
            if (AppMode.isInternal()) EventLog.log("STRERES 85 " + org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e));
            state = StorageVolume.AvailabilityState.UNAVAILABLE;
        }

        // MISSING_PERMISSION, UNAVAILABLE and the low-space or failing READY paths return early
        // after showing their dialog.
        switch (state) {
            case MISSING_PERMISSION:
                showMissingPermissionDialog(activity);
                return;

            case UNAVAILABLE:
                if (AppMode.isInternal()) EventLog.log("STRERES 114 ");
                showStorageUnavailableDialog(activity);
                return;

            case READY:
                try {
                    // Example: free space exactly equal to the threshold still passes the <= test,
                    // so the out-of-space dialog is shown.
                    final long available = volume.getFreeSpace();
                    if (available <= lowSpaceThreshold) {
                        showOutOfSpaceDialog(activity);
                        return;
                    }
                } catch (Throwable t) {
                    Log2.logException(t);
                    if (AppMode.isInternal()) EventLog.log("STRERES 106 " + org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(t));
                    showStorageUnavailableDialog(activity);
                    return;
                }
                break;
        }



        // Only a READY volume with enough free space reaches this check.
        if (sm.isMissing()) {
            showMissingCacheDialog(activity);
        } else {
            // Cache present on a usable volume: listeners are told at once, with no dialog.
            notifyCallbacks(true, false);
        }
    }

    private void showMissingPermissionDialog(final ActivityHost activity) {
        showErrorDialog(activity, R.string.dg_offline_cache_is_missing_permission_t, R.string.dg_offline_cache_is_missing_permission_m);
    }

    private void showMissingCacheDialog(final ActivityHost activity) {
        showErrorDialog(activity, R.string.bg_offline_cache_is_missing_t, R.string.bg_offline_cache_is_missing_m);
    }

    private void showStorageUnavailableDialog(final ActivityHost activity) {
        showErrorDialog(activity, R.string.bg_offline_cache_storage_is_unavailable_t, R.string.bg_offline_cache_storage_is_unavailable_m);
    }

    /**
     * Shared error dialog for missing permission, missing cache and unavailable storage. Retry
     * reports (true, true) to the listeners; Create new cache first asks for confirmation. Cancel
     * in that confirmation, or a CacheException while switching volumes, reopens this same dialog
     * with the same texts, so the queued listeners stay pending until a later button reports.
     */
    private void showErrorDialog(final ActivityHost activity, int titleRes, int messageRes) {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setNeutralButton(R.string.ac_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyCallbacks(true, true);
                    }
                })
                .setPositiveButton(R.string.ac_create_new_cache, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        new AlertDialog.Builder(activity)
                                .setCancelable(false)
                                .setTitle(R.string.dg_confirm_t)
                                .setMessage(R.string.dg_confirm_create_new_cache_m)
                                .setNeutralButton(R.string.ac_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // back to the original error dialog
                                        showErrorDialog(activity, titleRes, messageRes);
                                    }
                                })
                                .setPositiveButton(R.string.ac_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                        try {
                                            // Moves the cache to the internal volume; listeners
                                            // are notified from the Runnable handed to
                                            // applyVolume, not right after this call.
                                            CacheManager.applyVolume(StorageManager.getInternal(activity), true, new Runnable() {
                                                @Override
                                                public void run() {
                                                    notifyCallbacks(true, true);
                                                }
                                            });
                                        } catch (CacheException e) {
                                            showErrorDialog(activity, titleRes, messageRes);
                                        }
                                    }
                                })
                                .show();
                    }
                })
                .show();
    }

    private void showOutOfSpaceDialog(final ActivityHost activity) {
        // Out-of-space dialog that cannot be cancelled: the user either closes the app or clears
        // the cache.
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(R.string.dg_out_of_space_t)
                .setMessage(R.string.dg_out_of_space_m)
                .setNeutralButton(R.string.ac_close_app, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The queue is drained before closeApp runs, so no listener is left
                        // waiting when the app closes.
                        notifyCallbacks(true, false);
                        activity.closeApp(false);
                    }
                })
                .setNegativeButton(R.string.ac_clear_cache, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Runnable shows the after-clear message, and listeners get (true,
                        // true) only when the user presses OK on it.
                        CacheManager.runWithProgress(1, false, new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(activity)
                                        .setCancelable(false)
                                        .setTitle(R.string.dg_clearing_cache)
                                        .setMessage(com.squareup.phrase.Phrase.from(activity, R.string.dg_after_clear_m)
                                                .put("name_of_storage_setting", activity.getString(R.string.setting_cache_set_offline_storage_limits))
                                                .format())
                                        .setNeutralButton(R.string.ac_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                notifyCallbacks(true, true);
                                            }
                                        })
                                        .show();
                            }
                        }, true);
                    }
                })
                .show();
    }

    /**
     * Copies and clears the queue under the lock, then calls listeners outside it. A listener that
     * calls resolve again therefore finds an empty queue and starts a new check instead of joining
     * the finished one, and no listener code runs while the lock is held.
     */
    private void notifyCallbacks(boolean refresh, boolean success) {
        List<ResultListener> tmp;
        synchronized (callbacks) {
            tmp = new ArrayList<>(callbacks);
            callbacks.clear();
        }

        for (ResultListener cb : tmp) {
            cb.onResult(refresh, success);
        }
    }

}
