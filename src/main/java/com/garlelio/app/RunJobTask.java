/*
 * Wraps a JobRequest in a Runnable that schedules it when run, so AppJobScheduler.executeJob can
 * queue it under its lock.
 */
package com.garlelio.app;

import com.evernote.android.job.JobRequest;

final class RunJobTask implements Runnable {
    private final JobRequest request;

    private RunJobTask(JobRequest request) {
        this.request = request;
    }

    static Runnable create(JobRequest request) {
        return new RunJobTask(request);
    }

    @Override
    public void run() {
        request.schedule();
    }
}
