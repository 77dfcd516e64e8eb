package com.garlelio.sdk.util.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.util.android.appbar.ToolbarLayout;
import com.garlelio.util.android.drawable.MorphIconDrawable;
import com.garlelio.util.android.view.NavIconButton;
import com.owen.AgainPro.R;

/**
 * Sets up the toolbar of a screen's layout (the view with id toolbar_layout): a navigation button
 * that closes the screen, and the title.
 */
public class ToolbarUtil {

	/** A screen's toolbar and its navigation button. */
	public static class Toolbar {
		private final View layout;
		private final NavIconButton navButton;

		Toolbar(View layout, NavIconButton navButton) {
			this.layout = layout;
			this.navButton = navButton;
		}

		public void setVisibility(int visibility) {
			layout.setVisibility(visibility);
		}

		public MorphIconDrawable getNavIcon() {
			return navButton.getNavIcon();
		}
	}

	/** Gives the screen's toolbar a navigation button that closes the screen. */
	public static void setupToolbar(final Fragment fragment) {
		NavIconButton nav = findNavButton(fragment);
		if (nav == null) return;
		nav.setOnClickListener(v -> {
			// A BaseFragment is closed through its own dismissFragment. Other fragments finish
			// their activity, if still attached.
			if (fragment instanceof BaseFragment) {
				((BaseFragment) fragment).dismissFragment();
			} else if (fragment.getActivity() != null) {
				fragment.getActivity().finish();
			}
		});
	}

	public static void setupToolbar(final Activity activity) {
		NavIconButton nav = findNavButton(activity);
		if (nav != null) nav.setOnClickListener(v -> activity.finish());
	}

	public static void setTitle(Fragment fragment, int titleRes) {
		TextView title = findTitle(viewOf(fragment));
		// A resource id of 0 leaves the current title as it is.
		if (title != null && titleRes != 0) title.setText(titleRes);
	}

	public static void setTitle(Activity activity, CharSequence text) {
		TextView title = findTitle(activity.getWindow().getDecorView());
		if (title != null) title.setText(text);
	}

	public static Toolbar getToolbar(Fragment fragment) {
		View layout = viewOf(fragment) != null ? viewOf(fragment).findViewById(R.id.toolbar_layout) : null;
		NavIconButton nav = findNavButton(fragment);
		// Null unless both the toolbar_layout and a navigation button exist. Looking up the button
		// may add one to the layout.
		return layout != null && nav != null ? new Toolbar(layout, nav) : null;
	}

	/** The navigation button of the screen's toolbar, added if the layout has none. */
	public static NavIconButton findNavButton(Fragment fragment) {
		// Adds a button to the toolbar row when none has the app_bar_nav id.
		return navButtonIn(viewOf(fragment));
	}

	/** The fragment's view; a BaseFragment shown as a dialog has it only as its root view. */
	private static View viewOf(Fragment fragment) {
		return fragment instanceof BaseFragment ? ((BaseFragment) fragment).getRootView() : fragment.getView();
	}

	public static NavIconButton findNavButton(Activity activity) {
		return navButtonIn(activity.getWindow().getDecorView());
	}

	/** The row of the toolbar that holds the navigation button and title. */
	private static ViewGroup toolbarRow(View root) {
		if (root == null) return null;
		View layout = root.findViewById(R.id.toolbar_layout);
		// Lookup order: a ToolbarLayout's top toolbar, then a top_toolbar view inside the layout,
		// then the layout itself.
		if (layout instanceof ToolbarLayout) return ((ToolbarLayout) layout).getTopToolbar();
		if (layout != null && layout.findViewById(R.id.top_toolbar) instanceof ViewGroup) return (ViewGroup) layout.findViewById(R.id.top_toolbar);
		return layout instanceof ViewGroup ? (ViewGroup) layout : null;
	}

	private static NavIconButton navButtonIn(View root) {
		ViewGroup row = toolbarRow(root);
		if (row == null) return null;
		View nav = row.findViewById(R.id.app_bar_nav);
		if (nav instanceof NavIconButton) return (NavIconButton) nav;
		NavIconButton button = new NavIconButton(row.getContext());
		button.setId(R.id.app_bar_nav);
		// A new button starts as a back arrow, shown without animation. Its id lets later calls
		// reuse it.
		button.getNavIcon().setShape(MorphIconDrawable.ARROW_SHAPE, MorphIconDrawable.MorphMode.NONE);
		row.addView(button, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return button;
	}

	private static TextView findTitle(View root) {
		ViewGroup row = toolbarRow(root);
		if (row == null) return null;
		View title = row.findViewById(R.id.title);
		if (title instanceof TextView) return (TextView) title;
		TextView text = new TextView(row.getContext());
		text.setId(R.id.title);
		text.setSingleLine(true);
		// The title goes right after the navigation button, or first in an empty row. A width of 0
		// with weight 1 lets it fill the rest of the row.
		row.addView(text, Math.min(1, row.getChildCount()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return text;
	}
}
