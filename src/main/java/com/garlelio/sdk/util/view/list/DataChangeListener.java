package com.garlelio.sdk.util.view.list;

/**
 * Told when anything in a {@link MergeAdapter} changed.
 */
public interface DataChangeListener {
	/**
	 * Carries no detail of what changed, so a listener re-reads what it needs.
	 */
	void onChanged();
}
