package com.garlelio.sdk.item;

/**
 * A shared item that also holds a key identifying it.
 */
public class SharedItemKeyed extends SharedItem2 {

    /**
     * A key identifying the shared item.
     */
    private final String sharedKey;

    /**
     * Passes every field except the key to the parent; the key is not part of the parent's equals
     * or hashCode.
     */
    public SharedItemKeyed(int shareId, int friendId, String comment, String quote, long timeShared, long readTime, int status, boolean viewed, String sharedKey) {
        super(shareId, friendId, comment, quote, timeShared, readTime, status, viewed);
        this.sharedKey = sharedKey;
    }

}
