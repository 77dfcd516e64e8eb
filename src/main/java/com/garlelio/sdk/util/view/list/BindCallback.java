package com.garlelio.sdk.util.view.list;

/**
 * Called each time the {@link MergeAdapter} it was added to binds a row, so views outside the
 * data (headers, counts) can refresh themselves.
 */
public interface BindCallback {
	/**
	 * Runs after every single row bind, so it runs many times while a list is scrolled.
	 */
	void onBind();
}
