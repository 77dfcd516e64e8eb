/*
 * Keeps an in-memory index of friend records read from the friends table, looked up by friend id,
 * local id or lowercased username, and shared through the static instance. init creates an empty
 * instance, preload or getInstance starts a single background LoadTask, and getInstance blocks
 * until that task hands its three maps to setData. Reads and the map swap in setData synchronize
 * on dataLock, while the loaded flag and latch are guarded by loadLock. setData takes loadLock
 * inside dataLock, and ensureLoaded takes loadLock alone. The session listener's cleanup replaces
 * the instance and starts a new load.
 */
package com.garlelio.sdk.api;

import android.text.TextUtils;
import android.util.SparseArray;

import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.user.UserLifecycle;
import com.garlelio.sdk.user.UserSession;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

public class ApiRegistry {

    /**
     * Orders authors by timestamp, newest first.
     */
    public static final Comparator<? super AuthorInfo> NEWEST_FIRST = new Comparator<AuthorInfo>() {
        @Override
        public int compare(AuthorInfo lhs, AuthorInfo rhs) {
            return compareNewestFirst(lhs, rhs);
        }
        public int compareNewestFirst(AuthorInfo lhs, AuthorInfo rhs) {
            // Subtracting lhs from rhs makes the later timestamp sort first: lhs 100 and rhs 200
            // give signum(100) = 1, so lhs goes after rhs.
            return Long.signum(rhs.getTimestamp() - lhs.getTimestamp());
        }
    };

    /**
     * Replaced by each init call; the static entry points read it without null checks, so init
     * must run before any of them.
     */
    public static ApiRegistry  instance;

    // Wether the friend registry has been loaded with data from the db
    private boolean loaded = false;
    // Signaled after the friend registry is loaded
    private CountDownLatch loadLatch;
    private final Object loadLock = new Object();

    // All read/write operations on friends synchronize on this
    private final Object dataLock = new Object();

    /**
     * Keyed by server friend id; LoadTask leaves out rows whose friend_id is 0.
     */
    private SparseArray<AuthorInfo> byFriendId;
    /**
     * Keyed by local id; holds every loaded row and is what search and getAll iterate.
     */
    private SparseArray<AuthorInfo> byLocalId;
    /**
     * Maps a lowercased username to its local id, which is then resolved through byLocalId.
     */
    private HashMap<String, Integer> byUsername;

    public static void init() {
        instance = new ApiRegistry();
    }

    /**
     * Starts the load without waiting, so a later getInstance either finds the data ready or waits
     * on the same task.
     */
    public static void preload() {
        obtain(false).ensureLoaded(false);
    }

    public static ApiRegistry getInstance() {
        return obtain(true);
    }

    private static ApiRegistry obtain(boolean waitForLoad) {
        if (waitForLoad) {
            instance.ensureLoaded(true);
        }

        return instance;
    }

    /**
     * Starts at most one LoadTask per instance. When waitForLoad is true, it blocks until setData
     * releases the latch. An interrupt is logged, the wait continues, and the interrupt status is
     * restored afterwards.
     */
    private void ensureLoaded(boolean waitForLoad) {
        CountDownLatch latch;
        synchronized (loadLock) {
            if (!loaded) {
                // Start the load task (only if data has yet to be loaded and hasn't been started loading)
                if (loadLatch == null) {
                    loadLatch = new CountDownLatch(1);
                    new LoadTask().send();
                }
                // Callers arriving while the task runs share this one latch.
                latch = loadLatch;
            }
            else {
                latch = null;
            }
        }
        if (waitForLoad && latch != null) {
            boolean interrupted = false;
            while (true) {
                try {
                    latch.await();
                    break;
                } catch (InterruptedException e) {
                    Log2.logException(e);
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Sets freshly loaded data and releases anyone waiting for the load.
     */
    public static void setAll(SparseArray<AuthorInfo> byFriendId, SparseArray<AuthorInfo> byLocalId, HashMap<String, Integer> byUsername) {
        obtain(false).setData(byFriendId, byLocalId, byUsername);
    }

    /**
     * Only a load begun by ensureLoaded marks the registry loaded. If no latch exists, the maps
     * are still swapped in but loaded stays false, so the next ensureLoaded starts a LoadTask
     * whose result replaces them.
     */
    public void setData(SparseArray<AuthorInfo> byFriendId, SparseArray<AuthorInfo> byLocalId, HashMap<String, Integer> byUsername) {
        synchronized (dataLock) {
            this.byFriendId = byFriendId;
            this.byLocalId = byLocalId;
            this.byUsername = byUsername;
            synchronized (loadLock) {
                if (!loaded && loadLatch != null) {
                    loaded = true;
                    loadLatch.countDown();
                    // Clearing the latch sends later ensureLoaded calls down the loaded branch.
                    loadLatch = null;
                }
            }
        }
    }

    /**
     * Returns the author by friendId (not the local itemId).
     */
    public AuthorInfo getById(int id) {
        synchronized (dataLock) {
            return byFriendId.get(id);
        }
    }

    /**
     * An empty or null query returns every author. Otherwise each author, in local-id order, is
     * matched on name, then username, then each alias, stopping at the first hit, so an author is
     * added at most once.
     */
    public ArrayList<AuthorInfo> search(CharSequence query) {
        if (TextUtils.isEmpty(query)) return getAll();

        ArrayList<AuthorInfo> result = new ArrayList<>();
        // Lowercased once here; matchesQuery lowercases each target the same way.
        String qstr = query.toString().toLowerCase();

        synchronized (dataLock) {
            int size = byLocalId.size();
            for (int i = 0; i < size; i++) {
                AuthorInfo a = byLocalId.valueAt(i);
                boolean match = matchesQuery(qstr, a.getName());
                if (!match) match = matchesQuery(qstr, a.getUsername());
                if (!match) {
                    ArrayList<String> aliases = a.getAliases();
                    if (aliases != null) {
                        int s = aliases.size();
                        for (int j = 0; j < s; j++) {
                            if (matchesQuery(qstr, aliases.get(j))) {
                                match = true;
                                break;
                            }
                        }
                    }
                }

                if (match) {
                    result.add(a);
                }
            }
        }

        return result;
    }

    /**
     * Queries of up to two characters must be a prefix of the target, while longer ones may appear
     * anywhere: "an" matches "Anna" but not "Dan", and "ann" also matches "Joanna". Blank or null
     * targets never match.
     */
    private static boolean matchesQuery(String qstr, String target) {
        if (org.apache.commons.lang3.StringUtils.isBlank(target)) return false;
        target = target.toLowerCase();
        return qstr.length() > 2 ?
                target.contains(qstr) :
                target.startsWith(qstr);
    }

    /**
     * Usernames are keyed in lowercase, so this lookup ignores case. If two rows differ only in
     * case, the row LoadTask read later wins.
     */
    public AuthorInfo getByUsername(String username) {
        if (org.apache.commons.lang3.StringUtils.isBlank(username)) {
            return null;
        }
        synchronized (dataLock) {
            Integer localFriendId = byUsername.get(username.toLowerCase());
            if (localFriendId == null) return null;
            return byLocalId.get(localFriendId);
        }
    }

    /**
     * Scans byFriendId linearly and compares ignoring case, so only authors with a nonzero friend
     * id can be found, and the lowest friend id wins on a tie.
     */
    public AuthorInfo findByExactUsername(String username) {
        if (org.apache.commons.lang3.StringUtils.isBlank(username)) {
            return null;
        }
        synchronized (dataLock) {
            for (int i = 0, s = byFriendId.size(); i < s; i++) {
                AuthorInfo a = byFriendId.valueAt(i);
                if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(a.getUsername(), username)) {
                    return a;
                }
            }
        }
        return null;
    }

    public AuthorInfo getByLocalId(int id) {
        synchronized (dataLock) {
            AuthorInfo friend = byLocalId.get(id);
            return friend;
        }
    }

    /**
     * Builds a new list in ascending local-id order. Changing the list leaves the registry alone,
     * but the AuthorInfo objects in it are the shared ones.
     */
    public ArrayList<AuthorInfo> getAll() {
        synchronized (dataLock) {
            int n = byLocalId.size();
            ArrayList<AuthorInfo> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                list.add(byLocalId.valueAt(i));
            }
            return list;
        }
    }

    /**
     * A user id of 0 means there is no session user and gives null; any other id is looked up as a
     * friend id.
     */
    public AuthorInfo getCurrentUser() {
        int userId = UserSession.getUserId();
        if (userId == 0) return null;
        return getById(userId);
    }

    // Session Listener
    // ----------------------------------------------------------------------//

    public static UserLifecycle createSessionListener() {
        return new UserLifecycle() {

            @Override
            public void start() {}

            @Override
            public void finish() {}

            @Override
            public void cleanup() {
                ApiRegistry.init();
                ApiRegistry.preload();
            }

        };
    }

    /**
     * Reads every row of the friends table into three new maps and passes them to setData in one
     * step, so readers never see the maps while they are being filled.
     */
    private class LoadTask extends com.garlelio.sdk.db.task.ActionLog {

        @Override
        protected void performTask() throws Exception {
            SparseArray<AuthorInfo> friendIds = new SparseArray<>();
            SparseArray<AuthorInfo> localIds = new SparseArray<>();
            HashMap<String, Integer> usernames = new HashMap<>();
            try {
                android.database.Cursor c = db.rawQuery(
                        "SELECT local_id, friend_id, username, name, avatar_url, email, time_shared FROM friends", null);
                try {
                    while (c.moveToNext()) {
                        // Columns 2 to 6 are passed in the constructor's order (username, name,
                        // avatar_url, email, time_shared). A row the constructor rejects throws
                        // and ends the read early.
                        AuthorInfo friend = new AuthorInfo(
                                new com.garlelio.sdk.item.IdPair(c.getInt(0), c.getInt(1)),
                                c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getLong(6));
                        if (c.getInt(1) != 0) friendIds.put(c.getInt(1), friend);
                        localIds.put(c.getInt(0), friend);
                        // Blank usernames are not indexed, so getByUsername cannot find those
                        // rows.
                        if (!TextUtils.isEmpty(c.getString(2))) usernames.put(c.getString(2).toLowerCase(), c.getInt(0));
                    }
                } finally {
                    c.close();
                }
            } finally {
                // Waiting callers are released even when the read failed, with what was read.
                setData(friendIds, localIds, usernames);
            }
        }
    }

}
