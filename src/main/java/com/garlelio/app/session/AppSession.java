package com.garlelio.app.session;

/**
 * Identifies the current run of the app: a new id each time the process starts.
 */
public final class AppSession {

    /**
     * Read from the clock in milliseconds once, when the class is first used in the process.
     */
    private static final long id = System.currentTimeMillis();

    private AppSession() {}

    public static long getId() {
        return id;
    }
}
