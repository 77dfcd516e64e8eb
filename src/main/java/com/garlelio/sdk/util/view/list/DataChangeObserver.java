/*
 * Forwards RecyclerView's whole-set onChanged callback to the one abstract onDataChanged hook, but
 * only while enabled is true; range-level callbacks are not overridden.
 */
package com.garlelio.sdk.util.view.list;

import android.support.v7.widget.RecyclerView;

public abstract class DataChangeObserver extends RecyclerView.AdapterDataObserver {

	private boolean enabled = true;

	protected DataChangeObserver() {

	}

	@Override
	public void onChanged() {
		dispatchIfEnabled();
	}

	private void dispatchIfEnabled() {
		if (enabled) onDataChanged();
	}

	/**
	 * Called by the adapter when data changes.
	 */
	public abstract void onDataChanged();

}
