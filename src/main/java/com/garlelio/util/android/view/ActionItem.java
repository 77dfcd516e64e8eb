/*
 * Abstract menu action holding a title resource, a priority, a menu order and a show-as-action
 * mode, plus enabled and menu-visibility flags. Subclasses supply the behaviour in run().
 */
package com.garlelio.util.android.view;

public abstract class ActionItem {

	public final int titleResId;

	/**
	 * Text size in sp.
	 */
	public final int textSizeSp;

	/**
	 * Unlike the other settings, priority stays mutable after construction.
	 */
	public int priority;

	/**
	 * The order of this item in the menu.
	 */
	public final int order;

	public final ShowAsAction showAsAction;

	private boolean enabled = true;
	private boolean visibleInMenu = true;

	public ActionItem(int titleResId, int priority, int order, ShowAsAction showAsAction) {
		this.titleResId = titleResId;

		// fixed text size
		this.textSizeSp = 18;

		this.priority = priority;
		this.order = order;

		this.showAsAction = showAsAction;
	}

	public ActionItem(int titleResId, int priority, int order) {
		// Items built without a mode fall back to NEVER.
		this(titleResId, priority, order, ShowAsAction.NEVER);
	}

	public abstract void run();

	public void setVisibleInMenu(boolean visible) {
		visibleInMenu = visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isVisibleInMenu() {
		return visibleInMenu;
	}

	public enum ShowAsAction {
		NEVER,

		ALWAYS,

		IF_ROOM;
	}
}
