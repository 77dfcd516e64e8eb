package com.garlelio.util.android.thread;

import com.garlelio.util.android.work.WorkItem;

import java.util.concurrent.FutureTask;

/**
 * A queued work item with the priority it had when queued and its place in the queue (its id).
 */
public class PriorityFutureTask extends FutureTask<Object> {

	private final WorkItem work;
	private final int priority;
	private final long id;

	public PriorityFutureTask(WorkItem work, long id) {
		super(work, null);
		this.work = work;
		// Read once here, so a later change to the work item does not reorder the queue.
		this.priority = work.getPriority();
		this.id = id;
	}

	public int getPriority() {
		return priority;
	}

	public long getId() {
		return id;
	}

	public WorkItem getWorkItem() {
		return work;
	}
}
