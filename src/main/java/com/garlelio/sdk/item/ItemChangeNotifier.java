/*
 * Sends item, batch, refresh and offline-change events to listeners that are held only through
 * weak references, so a registration does not keep its listener alive. Every dispatch checks
 * App.isMainThread() and, when it is false, hands the same call to App.runOnUiThread and returns,
 * so listener callbacks run only on the thread where that check is true. While dispatching, each
 * pass drops entries whose referent has been cleared, which is the only way dead entries are
 * pruned besides removeListener. Offline listeners live in a separate list and can unregister
 * themselves through their return value.
 */
package com.garlelio.sdk.item;

import com.garlelio.app.App;
import com.garlelio.sdk.offline.download.OfflineChange;
import com.garlelio.sdk.offline.download.OfflineStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A helper class for dispatching item change notifications to all registered listeners.
 *
 */
public abstract class ItemChangeNotifier {

    /**
     * The collection of listeners to be notified.
     */
    protected static ArrayList<WeakReference<ItemListener>> listeners = new ArrayList<>();
    /**
     * One shared Runnable for refresh, so each off-thread refresh() posts this same object instead
     * of allocating a new one.
     */
    private static final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /**
     * Notify all listeners that an item has changed.
     */
    public static void notifyItemChanged(final Item2 item) {
        // The null check runs before any re-posting, so a null item fails in the caller's thread
        // rather than later inside the posted task.
        if (item==null) throw new NullPointerException();
        if (!App.isMainThread()) {
            App.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(item);
                }
            });
            return;
        }

        // Removing through the iterator is what allows cleared references to be pruned in the
        // middle of the loop.
        Iterator<WeakReference<ItemListener>> itr = listeners.iterator();
        while (itr.hasNext()) {
            ItemListener listener = itr.next().get();
            if (listener == null) {
                itr.remove();
            } else {
                listener.onItemChanged(item);
            }
        }
    }

    /**
     * Notify all listeners that a batch of items has changed.
     */
    public static void notifyItemsChanged(final List<Item2> items) {
        if (!App.isMainThread()) {
            App.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyItemsChanged(items);
                }
            });
            return;
        }

        Iterator<WeakReference<ItemListener>> itr = listeners.iterator();
        while (itr.hasNext()) {
            ItemListener listener = itr.next().get();
            if (listener == null) {
                itr.remove();
            } else {
                listener.onItemsChanged(items);
            }
        }
    }

    /**
     * No thread check here; it relies on refresh() having already moved execution onto the main
     * thread.
     */
    private static void dispatchRefresh() {
        Iterator<WeakReference<ItemListener>> itr = listeners.iterator();
        while (itr.hasNext()) {
            ItemListener listener = itr.next().get();
            if (listener == null) {
                itr.remove();
            } else {
                listener.onRefresh();
            }
        }
    }

    /**
     * Notify all listeners that they should refresh.
     */
    public static void refresh() {
        if (!App.isMainThread()) {
            App.runOnUiThread(refreshTask);
            return;
        }

        dispatchRefresh();
    }

    /**
     * Register a listener that should be notified when any item changes.
     */
    public static void addListener(ItemListener listener) {
        // Duplicates are found with equals, so registering an equal listener a second time is
        // ignored.
        if (containsListener(listeners, listener)) return;

        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Unregister a listener from receiving further calls.
     */
    public static void removeListener(ItemListener listener) {
        // Matching here uses identity (==), not the equals used by addListener, and stops at the
        // first match, so later cleared entries stay until the next dispatch.
        Iterator<WeakReference<ItemListener>> itr = listeners.iterator();
        while (itr.hasNext()) {
            ItemListener fromMainThread = itr.next().get();
            if (fromMainThread == null) {
                itr.remove();
            } else {
                if (fromMainThread == listener) {
                    itr.remove();
                    return;
                }
            }
        }
    }


    //
    // Offline
    //

    public interface OfflineListener {
        // Called on main thread.
        // Return true and the listener will be removed.
        boolean handleOfflineChange(OfflineChange change, boolean success);
    }
    /**
     * Unlike addListener, no duplicate check is done, so a listener added twice is called twice
     * per change.
     */
    protected static ArrayList<WeakReference<OfflineListener>> offlineListeners = new ArrayList<>();
    public static void addOfflineListener(OfflineListener listener) {
        offlineListeners.add(new WeakReference<>(listener));
    }
    public static void notifyOfflineChanged(final OfflineChange change, final boolean success) {
        if (!App.isMainThread()) {
            App.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyOfflineChanged(change, success);
                }
            });
            return;
        }

        Iterator<WeakReference<OfflineListener>> itr = offlineListeners.iterator();
        while (itr.hasNext()) {
            OfflineListener listener = itr.next().get();
            if (listener == null) {
                itr.remove();
            } else {
                // A listener that returns true is unregistered right after handling this change.
                if (listener.handleOfflineChange(change, success)) {
                    itr.remove();
                }
            }
        }

        // The store is told only after every offline listener has run, and on the same thread.
        OfflineStore.onChange(change, success);
    }

    /**
     * Helper method for checking if a listener is in a list of listeners.
     */
    private static boolean containsListener(ArrayList<WeakReference<ItemListener>> listeners,
                                            ItemListener listener) {
        // A cleared reference yields null, and equals(null) is false, so dead entries never count
        // as a match.
        for (WeakReference<ItemListener> l : listeners) {
            if (listener.equals(l.get())) return true;
        }
        return false;
    }
}
