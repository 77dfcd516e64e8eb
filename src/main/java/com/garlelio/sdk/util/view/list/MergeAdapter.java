package com.garlelio.sdk.util.view.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garlelio.util.java.Range;
import com.garlelio.util.json.MathUtils;

import java.util.ArrayList;

/**
 * The adapter of a {@link DataListView}: its data adapter with header and footer views around it,
 * as one {@link CompositeAdapter}.
 */
public class MergeAdapter extends CompositeAdapter {

	private final ArrayList<BindCallback> bindCallbacks = new ArrayList<>();

	public void setDataAdapter(DataListAdapter<?> adapter) {
		setContentAdapter(adapter);
	}

	/**
	 * A view that scrolls along with the data but isn't part of it, shown after the data.
	 */
	public ItemListAdapter.ViewItem wrapView(View view) {
		return addFooter(view);
	}

	/** The first and last position of the data rows, or -1 for both when there are none. */
	public void fillRange(Range out) {
		MathUtils range = new MathUtils();
		getContentRange(range);
		out.start = range.start;
		out.end = range.end;
	}

	public void addObserver(DataChangeObserver observer) {
		registerAdapterDataObserver(observer);
	}

	public void addChangeListener(final DataChangeListener listener) {
		// Each call wraps the listener in a new observer, so adding the same listener twice calls
		// it twice.
		registerAdapterDataObserver(new DataChangeObserver() {
			@Override
			public void onDataChanged() {
				listener.onChanged();
			}
		});
	}

	public void add(BindCallback callback) {
		bindCallbacks.add(callback);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
		// Callbacks run after the row is bound, so they see the bound state.
		super.onBindViewHolder(viewHolder, index);
		for (BindCallback callback : bindCallbacks) {
			callback.onBind();
		}
	}
}
