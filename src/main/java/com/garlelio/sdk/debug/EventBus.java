package com.garlelio.sdk.debug;

/**
 * The types of app events that screens can receive.
 */
public class EventBus {

	/** Something that happened; subclasses say what. */
	public static class Event {
	}

	/**
	 * One method, so a lambda can serve as a listener.
	 */
	public interface Listener {
		void onEvent(Event event);
	}
}
