package com.garlelio.sdk.util.view;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garlelio.util.android.view.NavIconButton;
import com.owen.AgainPro.R;

/**
 * Finds the parts of a screen's top app bar (the view with id top_toolbar).
 */
public class AppBarUtil {

	/**
	 * The navigation button at the start of the fragment's top app bar; one is put there when the
	 * layout has none. Null when the fragment has no top app bar.
	 */
	public static NavIconButton getNavButton(Fragment fragment) {
		View root = fragment.getView();
		View bar = root != null ? root.findViewById(R.id.top_toolbar) : null;
		// With no view, or no top_toolbar that is a ViewGroup, there is no bar.
		if (!(bar instanceof ViewGroup)) return null;
		View nav = bar.findViewById(R.id.app_bar_nav);
		if (nav instanceof NavIconButton) return (NavIconButton) nav;
		ViewGroup row = (ViewGroup) bar;
		// When the bar's first child is a LinearLayout, the button goes into that row instead of
		// the bar itself.
		if (row.getChildCount() > 0 && row.getChildAt(0) instanceof LinearLayout) {
			row = (ViewGroup) row.getChildAt(0);
		}
		NavIconButton button = new NavIconButton(row.getContext());
		// The id lets the next call find this button instead of adding a second one.
		button.setId(R.id.app_bar_nav);
		row.addView(button, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return button;
	}
}
