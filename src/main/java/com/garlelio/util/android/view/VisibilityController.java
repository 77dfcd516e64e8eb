/*
 * Shows a view only while all registered conditions hold; otherwise it applies the hidden
 * visibility given at construction.
 */
package com.garlelio.util.android.view;

import android.view.View;

import java.util.ArrayList;

public class VisibilityController {

	private final ArrayList<VisibilityCondition> conditions = new ArrayList<>();
	private final View view;
	private final int hiddenVisibility;

	public VisibilityController(View view, int hiddenVisibility) {
		this.view = view;
		this.hiddenVisibility = hiddenVisibility;
	}

	public void addCondition(VisibilityCondition condition) {
		conditions.add(condition);
		update();
	}

	/**
	 * Should be invoked when a condition changes
	 */
	public boolean update() {
		boolean previouslyVisible = view.getVisibility() == View.VISIBLE;
		boolean isVisible = allConditionsMet();

		if (isVisible) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(hiddenVisibility);
		}

		// Reports whether visibility crossed VISIBLE: going from GONE to VISIBLE returns true, but
		// staying hidden returns false.
		return previouslyVisible != isVisible;
	}

	private boolean allConditionsMet() {
		for (VisibilityCondition condition : conditions) {
			if (!condition.isMet()) {
				return false;
			}
		}

		// No conditions means visible.
		return true;
	}

	public interface VisibilityCondition {
		boolean isMet();
	}
}
