package com.garlelio.sdk.api.action;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * An analytics event: what the user did, where, as an action sent with the others.
 */
public class ActionEvent extends BaseAction {

	/**
	 * @param page the screen
	 * @param section the part of it, or null
	 * @param element what was used
	 * @param details what it was about
	 */
	public ActionEvent(String page, String section, String element, String details) {
		// These events always go out as "pv_wt" with no ui context; the fields below are their
		// only context.
		super("pv_wt", null);
		json.put("view", page);
		// A null section is left out rather than sent as JSON null.
		if (section != null) json.put("section", section);
		// element and details are always put; a null one is sent as JSON null.
		json.put("action_identifier", element);
		json.put("type_id", details);
	}

	/** With four numbers that the event counts or measures. */
	public ActionEvent(String page, String section, String element, String details, long value1, long value2, long value3, long value4) {
		// The four numbers are added after the base fields.
		this(page, section, element, details);
		json.put("value1", value1);
		json.put("value2", value2);
		json.put("value3", value3);
		json.put("value4", value4);
	}

	/**
	 * @param level how the event is counted
	 * @param category its category
	 * @param page the screen
	 * @param name the event
	 * @param subject what it was about, or null
	 * @param action what happened to it, or null
	 */
	public ActionEvent(int level, String category, String page, String name, String subject, String action) {
		super("pv_wt", null);
		// In this form the event's name goes under "type_id" and the action under
		// "action_identifier".
		json.put("level", level);
		json.put("category", category);
		json.put("view", page);
		json.put("type_id", name);
		if (subject != null) json.put("subject", subject);
		if (action != null) json.put("action_identifier", action);
	}

	/** Adds the given fields to the event. */
	public ActionEvent withExtra(ObjectNode extra) {
		// Extra fields of the same name replace those already set, including "action" or "view".
		if (extra != null) json.setAll(extra);
		return this;
	}
}
