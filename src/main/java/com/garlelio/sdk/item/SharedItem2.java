package com.garlelio.sdk.item;

import com.garlelio.sdk.api.ApiRegistry;
import com.garlelio.sdk.api.AuthorInfo;

import java.util.Comparator;

/**
 * One item shared by a friend.
 */
public class SharedItem2 {

    protected final int shareId;

    protected final int friendId;
    protected final String comment;
    protected final String quote;

    protected final long timeShared;
    protected long readTime;

    /*
        Share status, 2 and 3 mean the item is done.
    */
    protected int status;

    protected boolean viewed;

    /**
     * Set once when the class loads and again on each updateLoadTime call.
     */
    private static long loadTime;
    public static void updateLoadTime() {
        loadTime = System.currentTimeMillis();
    }

    /** Sorts by time shared, newest first */
    public static final Comparator<? super SharedItem2> newestFirst = new Comparator<SharedItem2>() {
        public int compare(SharedItem2 m1, SharedItem2 m2) {
            // signum keeps the result to -1, 0 or 1 from the long difference instead of truncating
            // it to int, which could flip the sign.
            return Long.signum(m2.getTimeShared() - m1.getTimeShared());
        }
    };

    /** Sorts by time shared, oldest first */
    public static final Comparator<? super SharedItem2> oldestFirst = new Comparator<SharedItem2>() {
        public int compare(SharedItem2 m1, SharedItem2 m2) {
            return Long.signum(m1.getTimeShared() - m2.getTimeShared());
        }
    };

    static {
        updateLoadTime();
    }


    /**
     * Constructor
     */
    public SharedItem2(int shareId, int friendId, String comment, String quote, long timeShared, long readTime, int status, boolean viewed) {
        this.shareId = shareId;
        this.friendId = friendId;
        this.comment = comment;
        this.quote = quote;
        this.timeShared = timeShared;
        this.readTime = readTime;
        this.status = status;
        this.viewed = viewed;
    }


    /**
     * Returns the unique share id.
     */
    public int getShareId() {
        return shareId;
    }

    /**
     * Returns FriendId.
     * @return FriendId
     */
    public int getFriendId() {
        return friendId;
    }

    /**
     * Gets the friend who shared this item.
     */
    public AuthorInfo getFriend() {
        return ApiRegistry.getInstance().getById(friendId);
    }

    /**
     * Returns Comment.
     * @return Comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * Returns Quote if it exists.
     * @return Quote
     */
    public String getQuote() {
        return quote;
    }

    /**
     * Returns Time Shared
     * @return Time Shared
     */
    public long getTimeShared() {
        return timeShared;
    }

    /**
     * Returns Share status
     * <br>2 and 3: the item is done
     */
    public int getStatus() {
        return status;
    }

    /**
     * Sets the status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /** Returns true if the user has viewed the Item yet. */
    public boolean isViewed() {
        return viewed;
    }

    /**
     * When the item was first read by this user.
     * 0 unless the status is 2.
     */
    public long getReadTime() {
        // A stored read time is hidden unless status is exactly 2; status 3 is done but still
        // reports 0.
        return getStatus() == 2 ? readTime : 0;
    }

    /**
     * Sets when this item was first read.
     */
    public void setReadTime(long secondsSinceEpoch) {
        readTime = secondsSinceEpoch;
    }

    public boolean isDone() {
        return getStatus() == 2 || getStatus() == 3;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Class equality means a SharedItemKeyed never equals a plain SharedItem2 with the same
        // fields.
        if (o == null || getClass() != o.getClass()) return false;

        SharedItem2 item = (SharedItem2) o;

        // Ids
        if (friendId != item.friendId) return false;
        if (shareId != item.shareId) return false;

        // Status
        if (status != item.status) return false;
        // Compares the raw field, not getReadTime, so items differing only in a hidden read time
        // are unequal.
        if (readTime != item.readTime) return false;
        if (timeShared != item.timeShared) return false;
        if (viewed != item.viewed) return false;

        if (comment != null ? !comment.equals(item.comment) : item.comment != null) return false;
        if (quote != null ? !quote.equals(item.quote) : item.quote != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = shareId;
        result = 31 * result + friendId;
        result = 31 * result + (comment != null ? comment.hashCode() : 0);
        result = 31 * result + (quote != null ? quote.hashCode() : 0);
        // Folds the high 32 bits into the low ones so both halves of the long affect the hash.
        result = 31 * result + (int) (timeShared ^ (timeShared >>> 32));
        result = 31 * result + status;
        result = 31 * result + (viewed ? 1 : 0);
        result = 31 * result + (int) (readTime ^ (readTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "SharedItem [ShareId=" + shareId + ", FriendId=" + friendId + ", Comment=" + comment + ", Quote=" + quote + ", TimeShared=" + timeShared + ", Status=" + status + ", Viewed=" + viewed + "]";
    }
}
