package com.garlelio.sdk.api.action;

import com.garlelio.app.App;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.db.task.ActionsTask;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemChangeNotifier;
import com.garlelio.sdk.item.ItemParser;
import com.garlelio.util.json.JsonComparator;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Something happened to an item
 */
public abstract class ItemAction extends TrackedAction {

	/**
	 * Stays null when the URL constructor is used. Subclasses that use it must handle a null item.
	 */
	protected Item2 item;
	/**
	 * Only stored here. Callers read it through isReportable.
	 */
	private final boolean reportable;

	/**
	 * The item must not be null. Its unique id is copied only when it has one.
	 */
	protected ItemAction(String action, Item2 item, boolean effectFeeds, boolean reportable, UiContext uiContext) {
		super(action, effectFeeds, uiContext);

		this.item = item;
		if (item.hasUniqueId()) {
			json.put("unique_id", item.getUniqueId());
		}
		json.put("item_id", item.getItemId());
		json.put("url", item.getUrl());

		this.reportable = reportable;
		// Must run after "url" is in params, because the session lookup reads it from there.
		loadSessionId();
	}
	protected ItemAction(String action, String url, boolean effectFeeds, boolean reportable, UiContext uiContext) {
		super(action, effectFeeds, uiContext);

		json.put("url", url);

		this.reportable = reportable;
		loadSessionId();
	}

	private void loadSessionId() {
		// Optionally add the item session id
		Long sessionId = App.getApp().getSessionTracker().getSessionId(getUrl());
		// An existing non-zero "item_session_id" in params is kept and not overwritten.
		if (sessionId != null && JsonComparator.getLong(json, "item_session_id", 0L) == 0L) {
			json.put("item_session_id", sessionId.longValue());
		}
	}

	public void setUrl(String url) {
		json.put("url", url);
	}

	public void setItemId(String itemId) {
		json.put("item_id" , itemId);
	}

	public String getUrl() {
		return JsonComparator.getString(json, "url", null);
	}
	public String getItemId() {
		return JsonComparator.getString(json, "item_id", null);
	}
	public String getUniqueId() {
		return JsonComparator.getString(json, "unique_id", null);
	}
	private ObjectNode toParams() {
		// Copy the action params, without the fields that don't describe the item
		ObjectNode out = JsonComparator.newObject();
		out.putAll(json);
		// Drops "sid" and "action" so the parser only sees item fields.
		out.remove("sid");
		out.remove("action");
		return out;
	}

	/**
	 * If the action was initialized with an item, then return that. Otherwise parse the action params into an item.
	 */
	protected Item2 resolveItem() {
		if (item != null) return item;

		Item2 parsed = null;
		try {
			// Returns null when parsing throws. The exception is logged, not rethrown.
			parsed = ItemParser.fromJson(toParams(), null);
		} catch (Throwable e) {
			Log2.logException(e);
		}
		return parsed;
	}
	public Item2 getItem() {
		return item;
	}

	public boolean isReportable() {
		return reportable;
	}

	@Override
	protected int resultCode() {
		return super.resultCode();
	}

	@Override
	protected ActionLog commit(ActionLog log, boolean immediate, boolean inMemory) {
		// Set before resultCode so that started is already true while the code runs.
		started = true;
		// resultCode applies the local change, such as setting a status, tag or favorite.
		int result = resultCode();

		// Queue the action to send to the server
		Api.getActionQueue().onStarted(this);

		// Codes below 4 become 4 when the item has an id, or when the code is 2
		this.status = result < 4 && ((item != null && item.getItemId() != null) || result == 2)
				? 4
				: result;

		// Notify any listeners that an action has instantiated
		notifyListeners();

		if (!inMemory) {
			// Commit this action to the local database
			if (log == null) {
				// Statuses 3 and 4 pass true to ActionsTask.
				log = new ActionsTask(this, status == 3 || status == 4);

				// With immediate, the URL is recorded before the action.
				if (immediate) log.recordUrl(getUrl());
				log.send();
			} else {
				if (immediate) log.recordUrl(getUrl());
				log.record(this);
			}
		}

		// Status 2 never reaches this point, so in practice only status 4 sends a change
		// notification.
		if (!inMemory && (status == 2 || status == 4)) {
			// Notify listeners of this change so they can optionally update themselves with this new data
			ItemChangeNotifier.notifyItemChanged(item);
		}
		return log;
	}

	/** Returns the value of {@code getUniqueId()} or falls back to the unique id from the item database if needed. */
	protected String resolveUniqueId(ActionLog log) {
		// The unique id from params comes first. Otherwise a local item with the same URL is
		// looked up. Returns null if neither is found.
		String u = getUniqueId();
		if (u == null) {
			Item2 other = log.findItem(getUrl());
			if (other != null) u = other.getUniqueId();
		}
		return u;
	}
}
