package com.garlelio.util.common;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners held in a copy-on-write list, so one may be added or removed while the list is being
 * walked. A listener is held once.
 */
public class ListenerList<L> implements Iterable<L> {

	private final CopyOnWriteArrayList<L> listeners = new CopyOnWriteArrayList<>();

	public boolean add(L listener) {
		// Null is refused and a listener already held is not added again, and false is returned in
		// both cases.
		return listener != null && listeners.addIfAbsent(listener);
	}

	/** A null list (nothing registered) adds nothing. */
	public void addAll(ListenerList<L> other) {
		if (other != null) listeners.addAllAbsent(other.listeners);
	}

	public boolean remove(L listener) {
		return listeners.remove(listener);
	}

	public boolean isEmpty() {
		return listeners.isEmpty();
	}

	public int size() {
		return listeners.size();
	}

	@Override
	public Iterator<L> iterator() {
		// The iterator walks a snapshot. Changes made during the walk are not seen, and its
		// remove() is not supported.
		return listeners.iterator();
	}
}
