/*
 * Describes a user action and its path through commit. The constructor builds the JSON that will
 * be sent, and it records whether the user was logged in at that moment. commit() marks the action
 * started and tells the action queue. It then applies the local change through resultCode(),
 * reports the change finished, and finally writes the action to an ActionsTask. A subclass takes
 * part either by overriding resultCode() or getUpdateType(), or by overriding recordTo() or
 * applyTo(). sendAll() commits a batch and sends it through one shared task.
 */
package com.garlelio.sdk.api.action;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.data.edit.DataEditor;
import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.db.task.ActionsTask;
import com.garlelio.sdk.user.UserSession;

import java.util.ArrayList;

/**
 * An action the user took. Sending it applies its change locally, records it in the action log
 * and queues it, as JSON, for the server.
 */
public abstract class TrackedAction {

	/** The action as it is sent: "action", "time", the ui context's "cxt_*" fields and the action's own values. */
	protected final ObjectNode json = JsonNodeFactory.instance.objectNode();

	/** What resultCode() reported when the action was committed. */
	protected int status;

	/** Set once the action started to commit. */
	protected boolean started;

	private final String name;
	private final boolean effectFeeds;
	private final boolean preLogin;

	/**
	 * @param action the action's name for the server
	 * @param effectFeeds whether the action changes feeds, which then need a refresh
	 * @param uiContext where in the interface it happened, or null
	 */
	protected TrackedAction(String action, boolean effectFeeds, UiContext uiContext) {
		this.name = action;
		this.effectFeeds = effectFeeds;
		// Captured once, when the action is built; logging in later does not change it.
		this.preLogin = !UserSession.isLoggedIn();
		json.put("action", action);
		// Time in whole seconds since the epoch; setTimestamp() can replace it.
		json.put("time", System.currentTimeMillis() / 1000);
		// The context's keys are merged in, and a key that is already present is overwritten.
		if (uiContext != null) json.setAll(uiContext.getData());
	}

	/**
	 * Applies the action's local change. Actions written with {@link #getUpdateType()} answer
	 * through it.
	 *
	 * @return 1 nothing changed, 2 or 4 the item changed, 3 it could not be tracked locally
	 */
	protected int resultCode() {
		// By default the result comes from getUpdateType(), which gives 1 (no change) unless a
		// subclass overrides it.
		return getUpdateType();
	}

	/**
	 * Writes what the action changed into the action log. Actions written with
	 * {@link #applyTo(DataEditor)} do it there, on the log's database.
	 */
	public void recordTo(ActionLog log) {
		// By default the action's change goes to applyTo() with the log's editor.
		applyTo(log.editor());
	}

	/** Applies the local change, as {@link #resultCode()} does; 1 when there is none. */
	protected int getUpdateType() {
		return 1;
	}

	/** Stores the action's change, as {@link #recordTo(ActionLog)} does. */
	public void applyTo(DataEditor editor) {
	}

	/** The category analytics count the action in; 0 for the default. */
	protected int getCategory() {
		return 0;
	}

	/**
	 * Applies the change and writes the action to the log, a new one unless one is given.
	 *
	 * @param immediate whether the change must be visible at once
	 * @param inMemory whether to skip the database
	 */
	protected ActionLog commit(ActionLog log, boolean immediate, boolean inMemory) {
		// Order matters: the queue learns of the start first, the local change comes next, then
		// listeners hear it is done, and the database write comes last.
		started = true;
		Api.getActionQueue().onStarted(this);
		status = resultCode();
		notifyListeners();
		if (!inMemory) {
			// Without a log, a new ActionsTask is created and sent for this one action; with a
			// log, the action is only recorded into it.
			if (log == null) {
				log = new ActionsTask(this, immediate);
				log.send();
			} else {
				log.record(this);
			}
		}
		return log;
	}

	/** Tells those watching the action queue that this action's local change is done. */
	protected void notifyListeners() {
		Api.getActionQueue().onFinished(this);
	}

	public void send() {
		// One action gets its own task that is not sent immediately.
		commit(null, false, false);
	}

	/** Commits several actions in one database task. */
	public static void sendAll(ArrayList<TrackedAction> actions, boolean immediate) {
		ActionsTask log = new ActionsTask(actions, immediate);
		// Each commit runs with inMemory true so it neither makes nor records a task. The shared
		// task, already built from the whole list, is sent once after every local change has been
		// applied.
		for (TrackedAction a : actions) a.commit(log, immediate, true);
		log.send();
	}

	public String getName() {
		return name;
	}

	public String getActionName() {
		return name;
	}

	/** The JSON that goes into the send queue. */
	public String getActionString() {
		return json.toString();
	}

	public ObjectNode getParams() {
		return json;
	}

	public boolean isPreLogin() {
		return preLogin;
	}

	public boolean effectsFeeds() {
		return effectFeeds;
	}

	/**
	 * The server id of the item the action is about: its "item_id", or else the id the stored
	 * item with its url has. Null if neither is known.
	 */
	protected String resolveItemId(DataEditor editor) {
		// A missing "item_id" reads as null instead of throwing.
		String id = json.path("item_id").asText(null);
		// An id that Item2 rejects falls back to a lookup by "url"; with neither an id nor a url
		// the result is null.
		if (com.garlelio.sdk.item.Item2.isValidId(id)) return id;
		String url = json.path("url").asText(null);
		return url != null ? editor.findItemId(url) : null;
	}

	/** An update that sets when the item was added, in seconds. */
	protected ObjectNode createTimeAddedUpdate(long seconds) {
		ObjectNode update = JsonNodeFactory.instance.objectNode();
		update.put("time_added", seconds);
		return update;
	}

	public void setTimestamp(long seconds) {
		// Replaces the "time" set in the constructor.
		json.put("time", seconds);
	}

	public void setReferrerId(String referrerId) {
		// Stored under "referrer".
		json.put("referrer", referrerId);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
