package com.garlelio.app.tracking;

/**
 * A feature that keeps an item session open while the user uses it.
 */
public enum TrackedFeature {
    /**
     * ItemTracker passes LISTEN when it starts and ends listen sessions.
     */
    READER, LISTEN
}
