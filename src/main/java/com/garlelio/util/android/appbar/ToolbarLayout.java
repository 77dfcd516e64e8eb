package com.garlelio.util.android.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.ViewMargins;
import com.owen.AgainPro.R;

/**
 * Holds a screen's top toolbar, with its title, and a bottom toolbar. The toolbars a layout puts
 * inside (ids top_toolbar and bottom_toolbar) are used; missing ones are created, the bottom one
 * hidden until it is given items.
 */
public class ToolbarLayout extends LinearLayout {

	private static final int TOOLBAR_HEIGHT_DP = 56;

	private StyledToolbar topToolbar;
	private StyledToolbar bottomToolbar;

	/**
	 * Built in code, so no inflation follows and the toolbars are made now. Inflated layouts wait
	 * for onFinishInflate, when their children exist.
	 */
	public ToolbarLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		ensureToolbars();
	}

	public ToolbarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public ToolbarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ensureToolbars();
	}

	private void ensureToolbars() {
		if (topToolbar == null) {
			// A view with that id that is not a StyledToolbar is not used, and a new toolbar is
			// created.
			View top = findViewById(R.id.top_toolbar);
			if (top instanceof StyledToolbar) {
				topToolbar = (StyledToolbar) top;
			} else {
				topToolbar = newToolbar(R.id.top_toolbar, AppBarStyle.TOP);
				TextView title = new TextView(getContext());
				title.setId(R.id.title);
				title.setSingleLine(true);
				int padding = DensityUtils.dpToPx(16);
				title.setPadding(padding, 0, padding, 0);
				topToolbar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
				// Index 0 puts the top toolbar above any content.
				addView(topToolbar, 0);
			}
		}
		if (bottomToolbar == null) {
			View bottom = findViewById(R.id.bottom_toolbar);
			if (bottom instanceof StyledToolbar) {
				bottomToolbar = (StyledToolbar) bottom;
			} else {
				bottomToolbar = newToolbar(R.id.bottom_toolbar, AppBarStyle.BOTTOM);
				// Hidden until something shows it once it has items.
				bottomToolbar.setVisibility(GONE);
				addView(bottomToolbar);
			}
		}
	}

	private StyledToolbar newToolbar(int id, int style) {
		StyledToolbar toolbar = new StyledToolbar(getContext());
		toolbar.setId(id);
		toolbar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(TOOLBAR_HEIGHT_DP)));
		toolbar.setStyle(style);
		return toolbar;
	}

	public StyledToolbar getTopToolbar() {
		// Ensures the toolbars exist even when asked before inflation finishes.
		ensureToolbars();
		return topToolbar;
	}

	public StyledToolbar getBottomToolbar() {
		ensureToolbars();
		return bottomToolbar;
	}

	/** Shows or hides the top toolbar's title, fading it when {@code animate}. */
	public void setTitleVisible(boolean visible, boolean animate) {
		View title = getTopToolbar().findViewById(R.id.title);
		// A supplied top toolbar without a title view makes this do nothing.
		if (title == null) {
			return;
		}
		if (animate) {
			ViewMargins.setVisibleAnimated(title, visible);
		} else {
			ViewMargins.setVisible(visible, title);
		}
	}
}
