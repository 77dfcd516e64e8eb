package com.garlelio.sdk.api.action;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.attribution.extended.ExtendedAttributionSaveInfo;
import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.item.Item2;

/**
 * Saves a url to the list, or puts an archived item back ("readd").
 */
public class AddAction extends ItemAction {

	private final boolean readd;
	private String result;

	/**
	 * @param readd true to put an item of the list back into it
	 */
	public AddAction(boolean readd, Item2 item, UiContext uiContext) {
		// Only the action name differs between saving and re-adding.
		super(readd ? "readd" : "add", item, true, true, uiContext);
		this.readd = readd;
		if (item.getTitle() != null) json.put("title", item.getTitle());
	}

	public AddAction(boolean readd, String url, String title, UiContext uiContext) {
		super(readd ? "readd" : "add", url, true, true, uiContext);
		this.readd = readd;
		if (title != null) json.put("title", title);
	}

	/** The tweet or feed item the save came from. */
	public void setAttribution(String refId) {
		// A null id is ignored, leaving any earlier one.
		if (refId != null) json.put("ref_id", refId);
	}

	/** Where else the item was found; each call adds one. */
	public void setAttribution(ExtendedAttributionSaveInfo info) {
		// Appends like addAttribution; it does not replace earlier entries.
		addAttribution(info);
	}

	public void addAttribution(ExtendedAttributionSaveInfo info) {
		if (info == null) return;
		// withArray creates the array on the first call.
		ArrayNode list = json.withArray("attribution_detail");
		list.add(info.toJson());
	}

	/** The save came from this post. */
	public void addAttribution(SocialPost post) {
		setPost(post);
	}

	public void setPost(SocialPost post) {
		// The post id is sent as a string.
		if (post != null) json.put("post_id", String.valueOf(post.getPostId()));
	}

	@Override
	protected int resultCode() {
		// With an item in hand the change is local: it is marked unread and 4 reported. A url-only
		// save reports 2.
		if (item != null) {
			item.setStatus(Item2.STATUS_UNREAD);
			return 4;
		}
		return 2;
	}

	@Override
	public void recordTo(ActionLog log) {
		// A url-only save builds a new item from the url.
		Item2 saved = item != null ? item : new Item2(getUrl());
		// Copies the title as "resolved_title", so the stored item has one before the server
		// answers.
		if (item == null && json.has("title")) saved.toJson().put("resolved_title", json.get("title").asText());
		result = log.addItem(saved);
		// Keeps the stored item, so getSavedItem returns it from here on.
		if (item == null) item = saved;
		// Only new saves count toward "added"; re-adds do not.
		if (!readd) log.increment("added", 1);
	}

	/** Saves through the given task, which records the item and queues the action. */
	public void send(ActionLog task) {
		// With a task given, commit records into it instead of starting a new one.
		commit(task, true, false);
	}

	/** The local id of the saved item, or null while it is not saved. */
	public String getResult() {
		return result;
	}

	public Item2 getSavedItem() {
		return item;
	}
}
