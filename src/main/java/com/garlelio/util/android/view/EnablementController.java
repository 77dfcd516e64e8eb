/*
 * Keeps a view enabled only while every registered condition reports true; the view is
 * re-evaluated on each added condition and whenever update() is called.
 */
package com.garlelio.util.android.view;

import android.view.View;

import java.util.ArrayList;

public class EnablementController {

	private final ArrayList<EnablementCondition> conditions = new ArrayList<>();
	private final View view;

	public EnablementController(View view) {
		this.view = view;
	}

	public void addCondition(EnablementCondition condition) {
		conditions.add(condition);
		update();
	}

	/**
	 * Should be invoked when a condition changes
	 */
	public void update() {
		view.setEnabled(allConditionsMet());
	}

	private boolean allConditionsMet() {
		for (EnablementCondition condition : conditions) {
			if (!condition.isMet()) {
				return false;
			}
		}

		// With no conditions the view counts as enabled.
		return true;
	}

	public interface EnablementCondition {
		boolean isMet();
	}
}
