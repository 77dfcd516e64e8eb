/*
 * Adds a compact item count to a MenuItemView row for the drawer. The constructor applies the
 * theme's selectable-item background and finds the count TextView in the layout returned by
 * getLayoutResId. setCount formats that count and shows or hides it.
 */
package com.garlelio.app.list;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.view.MenuItemView;

/**
 * Pocket drawer menu item.
 */
public final class DrawerItemView extends MenuItemView {
	
	/**
	 * Found by id in the inflated view_drawer_item layout, so that layout must contain a TextView
	 * with id count.
	 */
	private final TextView countView;

	public DrawerItemView(Context context) {
		this(context, null);
	}

	public DrawerItemView(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.drawerItemViewStyle);
		TypedValue outValue = new TypedValue();
		// Resolving with true follows references, so outValue.resourceId holds the drawable the
		// theme points to.
		context.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
		ViewMargins.setBackground(this, android.support.v4.content.ContextCompat.getDrawable(context, outValue.resourceId));
		countView = (TextView) findViewById(R.id.count);
		// A count of 0 hides the label, so a new row starts with no count showing until setCount
		// is called with a positive value.
		setCount(0); // Init UI state
	}
	
	public void setCount(int count) {
		String countLabel;
		// Integer division truncates before Math.floor runs. For example, 12,345 gives 12 in the
		// thousands string, 999,999 gives 999, and 2,500,000 gives 2 in the millions string.
		if (count < 10000) {
			countLabel = String.valueOf(count);
		} else if (count < 1000000) {
			countLabel = getResources().getString(R.string.list_counts_thousands, (int) Math.floor(count / 1000));
		} else {
			countLabel = getResources().getString(R.string.list_counts_millions, (int) Math.floor(count / 1000000));
		}
		countView.setText(countLabel);
		// Zero or negative counts still get a text, but the label stays hidden because it only
		// shows when count is above 0.
		ViewMargins.setVisible(countView, count > 0);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.view_drawer_item;
	}

}
