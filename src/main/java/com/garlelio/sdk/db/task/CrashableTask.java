package com.garlelio.sdk.db.task;

/**
 * A class to make asynchronous tasks that crash DO actually crash
 * regardless of implementation behavior
 */
public abstract class CrashableTask extends ActionLog {
    private Throwable crash;

    @Override
    protected void onComplete(boolean success, Throwable t) {
        super.onComplete(success, t);
        // Set on every completion, so a successful run with a null Throwable leaves no crash
        // recorded.
        crash = t;
    }

    /**
     * This makes calling code able to detect if processing crashed.
     */
    @Override
    public int awaitCompletion() {
        // Rethrows on the waiting thread, with the original throwable as the cause.
        int completition = super.awaitCompletion();
        if (crash != null) {
            throw new RuntimeException("processing crashed", crash);
        }
        return completition;
    }

}
