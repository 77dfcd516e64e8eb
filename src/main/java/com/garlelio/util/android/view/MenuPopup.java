package com.garlelio.util.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlelio.util.android.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of menu items shown below an anchor. Only visible items are listed, disabled
 * ones greyed out; picking one closes the popup and runs it. It can mark one item as the current
 * choice, and put a header layout above the items.
 */
public class MenuPopup {

	private static final int BACKGROUND = 0xFFFFFFFF;
	/**
	 * The alpha 0xDE is 222 of 255, about 87%. Disabled text uses 0x61, which is 97 of 255, about
	 * 38%.
	 */
	private static final int TEXT = 0xDE000000;
	private static final int TEXT_DISABLED = 0x61000000;

	private final Context context;
	private final List<? extends PopupMenuItem> items;
	private final boolean showChecked;
	private final int checkedIndex;
	private final int headerLayout;
	private PopupWindow window;

	public MenuPopup(Context context, List<? extends PopupMenuItem> items) {
		this(context, items, false, -1, 0);
	}

	/**
	 * @param showChecked whether the item at {@code checkedIndex} (in the list given) is marked
	 * @param headerLayout a layout shown above the items, or 0
	 */
	public MenuPopup(Context context, List<? extends PopupMenuItem> items, boolean showChecked, int checkedIndex, int headerLayout) {
		this.context = context;
		// This copy means later changes to the caller's list do not change what show() lists.
		this.items = new ArrayList<>(items);
		this.showChecked = showChecked;
		this.checkedIndex = checkedIndex;
		this.headerLayout = headerLayout;
	}

	public void show(View anchor) {
		// Calling show() again closes the open window first, so only one window is ever kept.
		dismiss();
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		int vertical = DensityUtils.dpToPx(8);
		list.setPadding(0, vertical, 0, vertical);
		if (headerLayout != 0) {
			list.addView(LayoutInflater.from(context).inflate(headerLayout, list, false));
		}
		for (int i = 0; i < items.size(); i++) {
			PopupMenuItem item = items.get(i);
			if (item.isVisible()) {
				// checkedIndex counts hidden items too, because i runs over the whole list. A
				// value of -1, or showChecked false, marks nothing.
				list.addView(createRow(item, showChecked && i == checkedIndex));
			}
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(list);
		// The window is 220dp wide, and its height follows the rows. Focusable lets back and
		// outside touches close it.
		window = new PopupWindow(scroll, DensityUtils.dpToPx(220), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(BACKGROUND));
		window.setOutsideTouchable(true);
		window.setElevation(DensityUtils.dpToPx(8));
		window.showAsDropDown(anchor, 0, 0, Gravity.END);
	}

	private View createRow(final PopupMenuItem item, boolean checked) {
		TextView row = new TextView(context);
		int horizontal = DensityUtils.dpToPx(16);
		row.setPadding(horizontal, 0, horizontal, 0);
		row.setMinHeight(DensityUtils.dpToPx(48));
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setText(item.title);
		row.setTextSize(16);
		row.setTextColor(item.isEnabled() ? TEXT : TEXT_DISABLED);
		if (checked) {
			row.setTypeface(Typeface.DEFAULT_BOLD);
			row.setSelected(true);
		}
		if (item.icon != 0) {
			Drawable icon = ContextCompat.getDrawable(context, item.icon);
			row.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
			row.setCompoundDrawablePadding(horizontal);
		}
		// A disabled row does not run its click listener, even though one is set below.
		row.setEnabled(item.isEnabled());
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss runs first so that an action which calls show() again keeps its new
				// window. The other order would close that new window.
				dismiss();
				item.onSelected();
			}
		});
		return row;
	}

	public void dismiss() {
		if (window != null) {
			window.dismiss();
			window = null;
		}
	}
}
