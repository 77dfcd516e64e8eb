package com.garlelio.sdk.debug;

import java.util.ArrayList;
import java.util.List;

/**
 * A short in-memory history of notable events, also passed to the debug log.
 */
public class EventLog {

	private static final int MAX = 100;
	private static final List<String> events = new ArrayList<>();

	public static synchronized void log(String event) {
		// The oldest entry goes first, so at most 100 are kept.
		if (events.size() >= MAX) events.remove(0);
		events.add(System.currentTimeMillis() + " " + event);
		Log2.debug("EventLog", event);
	}

	public static synchronized List<String> getEvents() {
		// A copy, so callers can iterate while others keep logging.
		return new ArrayList<>(events);
	}
}
