package com.garlelio.util.android.thread;

import java.util.Comparator;

/**
 * Orders queued tasks: higher priority first, then in the order they were queued. Tasks that carry
 * no priority come after those that do.
 */
public class TaskComparator implements Comparator<Runnable> {

	@Override
	public int compare(Runnable a, Runnable b) {
		boolean pa = a instanceof PriorityFutureTask;
		boolean pb = b instanceof PriorityFutureTask;
		if (!pa || !pb) {
			// If one lacks a priority, the one that has it goes first; two without one are equal.
			return pa == pb ? 0 : pa ? -1 : 1;
		}
		PriorityFutureTask ta = (PriorityFutureTask) a;
		PriorityFutureTask tb = (PriorityFutureTask) b;
		if (ta.getPriority() != tb.getPriority()) {
			return ta.getPriority() > tb.getPriority() ? -1 : 1;
		}
		// Same priority: the lower id, queued earlier, goes first.
		return Long.compare(ta.getId(), tb.getId());
	}
}
