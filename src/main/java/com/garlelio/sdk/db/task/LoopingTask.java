package com.garlelio.sdk.db.task;

import com.garlelio.app.App;
import com.garlelio.sdk.db.DbThread;

/**
 * Runs a loop within a single task. When the queue is busy, the rest of the loop
 * is handed off to a new task.
 */
public abstract class LoopingTask extends ActionLog {

    protected boolean finished = false;

    public LoopingTask() {
        setPriority(1);
    }

    @Override
    protected final void performTask() throws Exception {
        boolean shouldContinue = true;
        while (shouldContinue) {
            // Checked before every step. When other tasks are waiting or a reset is flagged, this
            // task stops and a successor continues one second later from the UI handler.
            if (isBusy() || isReset()) {
                // pass off to fresh task
                final LoopingTask next = createNextTask(isReset());
                // A null successor ends the work without setting finished or calling onDone.
                if (next != null) {
                    App.getUiHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            next.runNow();
                        }
                    }, 1000);
                }
                return;
            } else {
                shouldContinue = runStep();
            }
        }
        finished = true;
        onDone();
    }

    public boolean isBusy() {
        // Greater than 1, not 0: a single pending task does not count as busy.
        return DbThread.getPendingCount() > 1;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * @return A task to be fired off after this {@link LoopingTask} enters a busy state.
     */
    protected abstract LoopingTask createNextTask(boolean isReset);

    protected abstract boolean runStep() throws Exception;

    protected abstract void onDone();

}
