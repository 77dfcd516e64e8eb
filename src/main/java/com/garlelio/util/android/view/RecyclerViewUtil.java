package com.garlelio.util.android.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * The first and last visible adapter positions of a RecyclerView, whatever its layout manager.
 * RecyclerView.NO_POSITION (-1) when there is none.
 */
public final class RecyclerViewUtil {

	private RecyclerViewUtil() {}

	public static int getFirstVisiblePosition(RecyclerView.LayoutManager manager) {
		if (manager instanceof LinearLayoutManager) {
			return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
		}
		if (manager instanceof StaggeredGridLayoutManager) {
			// Passing null lets the manager allocate an array with one entry per span.
			int[] first = ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null);
			int min = RecyclerView.NO_POSITION;
			for (int p : first) {
				// Takes the smallest position over the spans, skipping spans with none (-1). It
				// stays -1 when every span is empty.
				if (p != RecyclerView.NO_POSITION && (min == RecyclerView.NO_POSITION || p < min)) {
					min = p;
				}
			}
			return min;
		}
		// Other layout managers use the adapter position of the first attached child. The result
		// is -1 with no children or no manager.
		if (manager != null && manager.getChildCount() > 0) {
			return manager.getPosition(manager.getChildAt(0));
		}
		return RecyclerView.NO_POSITION;
	}

	public static int getLastVisiblePosition(RecyclerView.LayoutManager manager) {
		if (manager instanceof LinearLayoutManager) {
			return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
		}
		if (manager instanceof StaggeredGridLayoutManager) {
			int max = RecyclerView.NO_POSITION;
			for (int p : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
				// Math.max needs no check, because -1 is below every real position.
				max = Math.max(max, p);
			}
			return max;
		}
		if (manager != null && manager.getChildCount() > 0) {
			// This is the adapter position of the last attached child.
			return manager.getPosition(manager.getChildAt(manager.getChildCount() - 1));
		}
		return RecyclerView.NO_POSITION;
	}

	public static int getFirstVisiblePosition(RecyclerView view) {
		return view == null ? RecyclerView.NO_POSITION : getFirstVisiblePosition(view.getLayoutManager());
	}

	public static int getLastVisiblePosition(RecyclerView view) {
		return view == null ? RecyclerView.NO_POSITION : getLastVisiblePosition(view.getLayoutManager());
	}
}
