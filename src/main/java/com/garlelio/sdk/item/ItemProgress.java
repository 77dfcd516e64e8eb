package com.garlelio.sdk.item;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ItemProgress {
    private final int itemId;

    /**
     * Number of times this user has read this item.
     */
    private AtomicInteger readCount = new AtomicInteger();

    /**
     * Number of times this user has commented on this item.
     */
    private AtomicInteger commentCount = new AtomicInteger();

    /**
     * Number of times this user has shared this item.
     */
    private AtomicInteger shareCount = new AtomicInteger();

    /**
     * Last known reading progress percent.
     * Values are 0-100
     */
    private AtomicInteger progressPercent = new AtomicInteger();


    /**
     * Last known reading progress score.
     */
    private AtomicInteger progressScore = new AtomicInteger();


    /**
     * When the progress was last updated.
     */
    private AtomicLong lastUpdated = new AtomicLong();

    public ItemProgress(int itemId, int readCount, int commentCount, int shareCount, int progressPercent, long lastUpdated, int progressScore) {
        this.itemId = itemId;
        // A negative read count is stored as 0, so getReadCount never goes negative.
        this.readCount.set(readCount > 0 ? readCount : 0);
        // Unlike the read count, comment and share counts are stored without clamping.
        this.commentCount.set(commentCount);
        this.shareCount.set(shareCount);
        // Goes through the setter so the constructor applies the same 0-100 clamp, for example 150
        // becomes 100 and -5 becomes 0.
        setProgressPercent(progressPercent);
        this.lastUpdated.set(lastUpdated);
        this.progressScore.set(progressScore);
    }

    public int getItemId() {
        return itemId;
    }

    /**
     * Number of times this user has read this item, never negative.
     */
    public int getReadCount() {
        return readCount.get();
    }

    /**
     * Number of times this user has commented on this item.
     */
    public int getCommentCount() {
        return commentCount.get();
    }

    /**
     * Number of times this user has shared this item.
     */
    public int getShareCount() {
        return shareCount.get();
    }

    /**
     * Progress score for this item.
     */
    public int getProgressScore() {
        return progressScore.get();
    }

    /**
     * Sets the reading progress percent, clamped to 0-100.
     */
    public void setProgressPercent(int percent) {
        if (percent > 100) {
            percent = 100;
        } else if (percent < 0) {
            percent = 0;
        }
        this.progressPercent.set(percent);
    }

    /**
     * The last known reading progress percent, 0-100.
     */
    public int getProgressPercent() {
        return progressPercent.get();
    }

    public void addProgressScore(int score) {
        // Reads and sets as two steps, so concurrent adds can lose an update despite the atomic
        // field.
        this.progressScore.set(getProgressScore() + score);
    }

    public long getLastUpdated() {
        return this.lastUpdated.get();
    }

    /**
     * Only kinds 1, 2 and 3 are known; every other value returns false.
     */
    public static boolean isKnownKind(int kind) {
        switch (kind) {
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }
}
