/*
 * Runs work items on a fixed-size pool whose queue orders tasks by a comparator, and counts the
 * pending tasks at each priority. Enqueue adds one to a task's priority and completion subtracts
 * one. From those counts the pool keeps topPriority, the highest priority with a positive count,
 * for callers to read.
 */
package com.garlelio.sdk.util.thread;

import android.util.SparseIntArray;

import com.garlelio.util.android.thread.PriorityFutureTask;
import com.garlelio.util.android.thread.TaskComparator;
import com.garlelio.util.android.work.WorkItem;

import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Thread pool supporting priority-based ordering of tasks.
 */
public class PriorityTaskPool extends WakeLockThreadPool {

    /**
     * Holds the pending count for each priority; this array is also the lock that guards
     * topPriority.
     */
    private final SparseIntArray priorityCounts = new SparseIntArray();
    // Highest priority that still has pending tasks, or 0 if there are none.
    private int topPriority;

    public PriorityTaskPool(int maxParallel, String name) {
        // Core and max size both equal maxParallel; 11 is only the queue's starting capacity.
        super(maxParallel, maxParallel, new PriorityBlockingQueue<Runnable>(11, new TaskComparator()), name);
    }

    @Override
    protected FutureTask<Object> newTask(WorkItem work, long id) {
        return new PriorityFutureTask(work, id);
    }

    @Override
    public FutureTask<Object> enqueue(WorkItem work) {
        FutureTask<Object> future = super.enqueue(work);
        if (future instanceof PriorityFutureTask) {
            adjustPriorityCount(((PriorityFutureTask) future).getPriority(), 1);
        }
        return future;
    }

    private void adjustPriorityCount(int priority, int increment) {
        synchronized (priorityCounts) {
            int newCount = priorityCounts.get(priority, 0) + increment;
            priorityCounts.put(priority, newCount);
            // Example: with tasks pending at 3 and 1, top is 3; when the count for 3 drops to 0,
            // the loop checks 2 then 1 and sets top to 1. Priorities of 0 or below never become
            // top.
            if (newCount > 0 && priority > topPriority) {
                topPriority = priority;
            } else if (newCount <= 0 && priority == topPriority) {
                topPriority = 0;
                for (int i = priority - 1; i >= 1; i--) {
                    if (priorityCounts.get(i) > 0) {
                        topPriority = i;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onTaskComplete(Runnable r) {
        super.onTaskComplete(r);
        if (r instanceof PriorityFutureTask) {
            adjustPriorityCount(((PriorityFutureTask) r).getPriority(), -1);
        }
    }

    public int getTopPriority() {
        synchronized (priorityCounts) {
            return topPriority;
        }
    }
}
