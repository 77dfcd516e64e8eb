package com.garlelio.util.android.view.chip;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garlelio.util.android.DensityUtils;

/**
 * Chips (small labelled views) laid out in rows that wrap, left to right. Chip views come from an
 * adapter, or from the chip itself; a click on one goes to the item click listener.
 */
public class ChipLayout extends ViewGroup {

	/** Makes the view of a chip with a label. */
	public interface ChipAdapter {
		View getChipView(CharSequence label, ViewGroup parent);
	}

	/** A chip that makes its own view. */
	public interface Chip {
		CharSequence getText();

		View createView(CharSequence text, int position, ViewGroup parent);
	}

	public interface OnItemClickListener {
		void onChipClicked(ChipLayout layout, View view, int position);
	}

	/**
	 * The gap between chips in a row and between rows.
	 */
	private final int spacing = DensityUtils.dpToPx(6);
	private ChipAdapter adapter;
	private OnItemClickListener itemClickListener;

	public ChipLayout(Context context) {
		super(context);
	}

	public ChipLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChipLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(ChipAdapter adapter) {
		this.adapter = adapter;
	}

	public ChipAdapter getAdapter() {
		return adapter;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/** Adds a chip with the label, made by the adapter. */
	public View addChip(String label) {
		// An adapter must be set first. With none, this throws a NullPointerException.
		return addChipView(adapter.getChipView(label, this), label);
	}

	/** Adds a chip that makes its own view. */
	public View addChip(Chip chip) {
		// The position given is the index the new chip will take.
		return addChipView(chip.createView(chip.getText(), getChipCount(), this), chip.getText());
	}

	/** Adds the view as the last chip, labelled for {@link #removeChip(String)}. */
	protected View addChipView(final View view, CharSequence label) {
		// The tag is a String (or null), compared by removeChip() and read back by subclasses as
		// the label.
		view.setTag(label != null ? label.toString() : null);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onChipClicked(v);
			}
		});
		// The chip is inserted at getChipCount(), not appended, so it goes before any children a
		// subclass keeps after the chips.
		addView(view, getChipCount());
		onChipsChanged();
		return view;
	}

	protected void onChipClicked(View view) {
		if (itemClickListener != null) {
			itemClickListener.onChipClicked(this, view, indexOfChild(view));
		}
	}

	/** Removes the chips with this label. */
	public void removeChip(String label) {
		boolean removed = false;
		// The loop walks backwards so that removals do not shift the indexes still to visit. Every
		// chip with the label goes, duplicates included, and listeners are told once.
		for (int i = getChipCount() - 1; i >= 0; i--) {
			// Tags are the Strings (or null) set by addChipView(). A null label matches only chips
			// whose tag is null.
			if (TextUtils.equals(label, (CharSequence) getChildAt(i).getTag())) {
				removeViewAt(i);
				removed = true;
			}
		}
		if (removed) {
			onChipsChanged();
		}
	}

	public void removeChipAt(int index) {
		if (index >= 0 && index < getChipCount()) {
			removeViewAt(index);
			onChipsChanged();
		}
	}

	public void clearChips() {
		boolean had = getChipCount() > 0;
		for (int i = getChipCount() - 1; i >= 0; i--) {
			removeViewAt(i);
		}
		if (had) {
			onChipsChanged();
		}
	}

	/** The chips, from the first child on. */
	public int getChipCount() {
		return getChildCount();
	}

	protected void onChipsChanged() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit the chips never wrap and stay in one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int rowHeight = 0;
		int height = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Each child may be at most as wide as a row. The max(0, …) covers padding wider than
			// the given size.
			measureChild(child, MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST), heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The first child in a row never wraps, even when it is wider than the row.
			if (x > 0 && x + w > maxWidth) {
				height += rowHeight + spacing;
				x = 0;
				rowHeight = 0;
			}
			// x carries a trailing gap, which the widest row leaves out. With chips 100 and 50 px
			// and a gap of 6, x is 162 and widest is 156.
			x += w + spacing;
			widest = Math.max(widest, x - spacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The last row adds its height with no gap below it.
		height += rowHeight;
		setMeasuredDimension(
				resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			// Rows must break exactly as in onMeasure. x counts from the left padding here, so x +
			// w > maxRight is the same test as there.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + child.getMeasuredHeight());
			x += w + spacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
