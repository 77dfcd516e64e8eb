/*
 * Gathers four small numbers about the open reader and reports them once, as a string such as
 * "0.3.7.3.1". start launches four checks, each given its own sink from resultSink(index); the
 * item count answers at once, the highlights check answers through an ItemFetcher callback, and
 * the offline and file checks answer from background tasks. Each sink stores its value at its
 * index and decrements pending under a lock on results, and the sink that brings pending to zero
 * builds the string and passes it to the StatusCallback.
 */
package com.garlelio.app.reader;

import android.util.SparseIntArray;

import com.garlelio.sdk.db.task.ItemFetcher;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.offline.cache.CacheException;
import com.garlelio.sdk.offline.cache.CacheManager;
import com.garlelio.sdk.util.storage.StorageManager;
import com.garlelio.sdk.util.storage.StorageVolume;
import com.garlelio.util.android.task.BackgroundTask;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * Gathers status values, partly in the background, and reports them
 * joined with dots once all of them have arrived.
 */
public class ReaderStatusChecker {

    public interface StatusCallback {
        void onResult(String value);
    }

    public interface CountCallback {
        void onCount(int result);
    }

    private final ReaderState state;
    private final StatusCallback callback;
    private final int source;
    /**
     * Maps check index 0 to 3 to its value, and doubles as the lock that sinks on different
     * threads share.
     */
    private final SparseIntArray results = new SparseIntArray();
    private boolean started;
    /**
     * Counts checks that have not answered yet, and is changed only inside the lock on results.
     */
    private int pending;


    protected ReaderStatusChecker(ReaderState state, int source, StatusCallback callback) {
        this.state = state;
        this.source = source;
        this.callback = callback;
    }

    public void start() {
        // start runs once per checker; later calls return at once.
        if (started) return;
        started = true;

        // Set before any check starts, because reportItemCount answers synchronously inside start
        // and its sink already decrements.
        pending = 4;
        reportItemCount(resultSink(0));
        checkHighlights(resultSink(1));
        checkOfflineStatus(resultSink(2));
        checkFileStatus(resultSink(3));
    }

    /**
     * A null argument gives 7. Otherwise source 1 and 2 read open counts from the state's item,
     * source 3 gives 9 and any other source 8.
     */
    private int countForItem(Item2 item) {
        if (item != null) {
            switch (source) {
                case 1:
                    return state.getItem().getOpenCount();
                case 2:
                    return state.getItem().getSessionOpenCount();
                case 3:
                    return 9;
                default:
                    return 8;
            }
        } else {
            return 7;
        }
    }

    private void reportItemCount(final CountCallback callback) {
        callback.onCount(countForItem(state.getItem()));
    }

    private void checkHighlights(final CountCallback callback) {
        if (state.getItem() != null && state.getItem().hasId()) {
            ItemFetcher.loadById(state.getItem().getId(),
                    new ItemFetcher.ItemCallback() {
                @Override
                public void onItemLoaded(Item2 item) {
                    callback.onCount(countForItem(item));
                }
            });
        } else {
            // Without an item or id no fetch is made and 0 is reported at once, so pending still
            // reaches zero.
            callback.onCount(0);
        }
    }

    private void checkOfflineStatus(final CountCallback callback) {
        new BackgroundTask() {
            @Override
            protected void doInBackground() throws Exception {
                try {
                    StorageVolume volume = CacheManager.getStore().getVolume();
                    switch (volume.getState()) {
                        case READY:
                            if (volume.getPermission() == StorageManager.PermissionState.GRANTED) {
                                callback.onCount(3); //volume with full permission
                            } else {
                                callback.onCount(4); //volume with limited permission
                            }
                            break;
                        case MISSING_PERMISSION:
                            callback.onCount(2); //volume but no permission
                            break;
                        case UNAVAILABLE:
                            callback.onCount(1); //no volume
                            break;
                    }
                } catch (CacheException e) {
                    callback.onCount(0); //unexpected
                }
            }
        }.execute();
    }

    private void checkFileStatus(final CountCallback callback) {
        new BackgroundTask() {
            @Override
            protected void doInBackground() throws Exception {
                try {
                    // Turns a URL such as "file:/data/page.html" into the path "/data/page.html".
                    // A null URL makes the File constructor throw, and the catch below reports 0.
                    File file = new File(StringUtils.replace(state.getUrl(), "file:", ""));

                    if (file.exists()) {
                        // The file is read fully only to tell an empty file from one with content.
                        String content = org.apache.commons.io.FileUtils.readFileToString(file, "UTF-8");
                        if (content == null || content.length() == 0) {
                            callback.onCount(2);  //has no content
                        } else {
                            callback.onCount(3);  //file found with content
                        }
                    } else {
                        callback.onCount(1);  //file missing
                    }
                } catch (Throwable e) {
                    callback.onCount(0);  //unexpected
                }
            }
        }.execute();
    }


    private CountCallback resultSink(final int index) {
        return new CountCallback() {
            @Override
            public void onCount(int result) {
                synchronized (results) {
                    pending--;
                    results.put(index, result);
                    if (pending == 0) {
                        reportResults();
                    }
                }
            }
        };
    }

    private void reportResults() {
        // Starts with "0" and appends each value in index order, reading keys 0 to size-1; results
        // 3, 7, 3 and 1 give "0.3.7.3.1".
        String output = "0";
        int size = results.size();
        for (int i = 0; i < size; i++) {
            output += "." + results.get(i);
        }
        callback.onResult(output);
    }

}
