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

	/** The same object as {@link #json}, under the name the item actions use. */
	protected final ObjectNode params = json;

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
		this.preLogin = !UserSession.isLoggedIn();
		json.put("action", action);
		json.put("time", System.currentTimeMillis() / 1000);
		if (uiContext != null) json.setAll(uiContext.getData());
	}

	/**
	 * Applies the action's local change.
	 *
	 * @return 1 nothing changed, 2 or 4 the item changed, 3 it could not be tracked locally
	 */
	protected abstract int resultCode();

	/** Writes what the action changed into the action log. */
	public abstract void recordTo(ActionLog log);

	/** The kind of update the action makes, for those that change data; 0 for none. */
	protected int getUpdateType() {
		return 0;
	}

	/** Applies the action's change to data loaded from the server. */
	public void applyTo(DataEditor editor) {
	}

	/** The category analytics count the action in; 0 for the default. */
	protected int getCategory() {
		return 0;
	}

	/** Called by the action log when it records this action. */
	public void log(ActionLog log) {
		recordTo(log);
	}

	/**
	 * Applies the change and writes the action to the log, a new one unless one is given.
	 *
	 * @param immediate whether the change must be visible at once
	 * @param inMemory whether to skip the database
	 */
	protected ActionLog commit(ActionLog log, boolean immediate, boolean inMemory) {
		started = true;
		Api.getActionQueue().onStarted(this);
		status = resultCode();
		notifyListeners();
		if (!inMemory) {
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
		commit(null, false, false);
	}

	public void execute() {
		send();
	}

	public void perform() {
		send();
	}

	public void enqueue() {
		send();
	}

	/** Commits several actions in one database task. */
	public static void sendAll(ArrayList<TrackedAction> actions, boolean immediate) {
		ActionsTask log = new ActionsTask(actions, immediate);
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

	public void setTimestamp(long seconds) {
		json.put("time", seconds);
	}

	public void setReferrerId(String referrerId) {
		json.put("referrer", referrerId);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
