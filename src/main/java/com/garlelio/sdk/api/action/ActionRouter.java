package com.garlelio.sdk.api.action;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.util.common.ListenerList;

import java.util.HashMap;
import java.util.List;

/**
 * Dispatches action events to registered listeners.
 */
public class ActionRouter {

	/**
	 * Callbacks run while the router lock is held, so a listener that waits on another thread that
	 * also uses this router can deadlock.
	 */
	public interface ActionListener {
		/**
		 * An action has started.
		 */
		void onStarted(TrackedAction action);

		/**
		 * An action was received, with its name and params.
		 */
		void onAction(String action, ObjectNode params);

		/**
		 * An action has finished.
		 */
		void onFinished(TrackedAction action);
	}

	/**
	 * Extend this when you are only interested in one type event,
	 * so you dont have to make empty functions for all the others
	 */
	public static abstract class ActionListenerAdapter implements ActionListener {
		@Override public void onStarted(TrackedAction action) {}
		@Override public void onAction(String action, ObjectNode params) {}
		@Override public void onFinished(TrackedAction action) {}
	}

	/**
	 * Listeners for one or more named actions, keyed by action name. Lists are created on first
	 * use and are not removed when they become empty.
	 */
	private final HashMap<String, ListenerList<ActionListener>> actionsByName = new HashMap<>();
	/**
	 * Listeners that receive every action, whatever its name.
	 */
	private final ListenerList<ActionListener> allListeners = new ListenerList<>();

    /**
     * Registers a new {@link ActionListener} to receive callbacks about actions
     */
	public synchronized void addListener(ActionListener listener, String... actionNames) {
		// Registering with no names first removes the listener from every list, so it ends up only
		// in the global list. Registering with names leaves any global registration as it is.
		if (actionNames.length == 0) { // Listen for all actions
			// Remove from individual listeners so we can't add to any listeners twice by mistake
			removeListener(listener);

			// And then add to the global listener
			allListeners.add(listener);
		} else {  // Listen for specific actions
			for(String n : actionNames) {
				ListenerList<ActionListener> l = actionsByName.get(n);
				if (l == null) {
					l = new ListenerList<>();
					actionsByName.put(n, l);
				}
				l.add(listener);
			}
		}
	}

    /**
     * Unregisters the specified {@link ActionListener}.
     */
	public synchronized void removeListener(ActionListener listener, String... actionNames) {
		// The global registration is always dropped, even when only specific names are given.
		allListeners.remove(listener);
		// A null names array is treated the same as no names.
		if (actionNames == null || actionNames.length == 0) {
			// Unregister from all actions
			for (ListenerList<ActionListener> l : actionsByName.values()) {
				l.remove(listener);
			}
		} else {
			// Unregister from specific actions
			for(String n : actionNames) {
				ListenerList<ActionListener> l = actionsByName.get(n);
				if (l != null) l.remove(listener);
			}
		}
	}

	/** Listener loop starting an action */
	public synchronized void onStarted(final TrackedAction action) {
		listenersFor(action.getName()).forEach(l -> l.onStarted(action));
	}

	/** Listener loop finishing an action */
	public synchronized void onFinished(final TrackedAction action) {
		listenersFor(action.getName()).forEach(l -> l.onFinished(action));
	}

	/** Listener loop for actions received */
	public synchronized void dispatchAll(List<JsonNode> actions) {
		for (JsonNode node : actions) {
			// A non-object entry stops the loop. Listeners for earlier entries have already been
			// called.
			if (!(node instanceof ObjectNode)) throw new RuntimeException("not object " + node);
			// Every entry must have an "action" field.
			final String action = node.get("action").asText();
			listenersFor(action).forEach(l -> l.onAction(action, (ObjectNode) node));
		}
	}

	/**
	 * Returns a list of listeners that care about the given action.
	 */
	private synchronized ListenerList<ActionListener> listenersFor(String action) {
		// Builds a fresh list on each call, so a listener that adds or removes listeners during a
		// callback does not change the list being looped over. Per-name listeners come before
		// global ones.
		ListenerList<ActionListener> result = new ListenerList<>();
		result.addAll(actionsByName.get(action));
		result.addAll(allListeners);
		return result;
	}

	public synchronized void clear() {
		// Only per-name registrations are cleared.
		actionsByName.clear();
	}

}
