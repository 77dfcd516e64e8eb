/*
 * Shows a settings section as a ListView of Preference rows that a subclass supplies through
 * buildPreferences, optionally behind a header view joined with a MergeAdapter. The preferences
 * list is shared by the fragment and its inner PreferencesAdapter, which turns each entry into a
 * recycled PreferenceView with dividers, click handling and enabled state. DataStore changes come
 * in through onSharedPreferenceChanged, which asks each preference to update and redraws the list
 * if any changed. The adapter is created in onActivityCreated, so hideKeyboard,
 * rebuildPreferences, refreshIfChanged and removePreference need that call to have happened first.
 */
package com.garlelio.app.settings;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.owen.AgainPro.R;
import com.garlelio.app.settings.view.preferences.Preference;
import com.garlelio.app.settings.view.preferences.PreferenceView;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.view.RilButton;
import com.garlelio.sdk.util.view.ToolbarUtil;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.appbar.StyledToolbar;
import com.garlelio.util.android.appbar.ToolbarLayout;

import java.util.ArrayList;

/**
 * Control logic and preference rendering for a top level settings section
 */
public abstract class BaseSettingsFragment extends BaseFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	protected ToolbarLayout toolbarLayout;
	protected StyledToolbar toolbar;
	protected RilButton saveButton;
	protected ListView listView;
	
	protected PreferencesAdapter adapter;
	protected com.commonsware.cwac.merge.MergeAdapter headerAdapter;

	protected View headerView;
	protected boolean hasHeader;

	private final ArrayList<Preference> preferences = new ArrayList<>();

	/**
	 * Picks which rows draw a bottom divider in getView; subclasses change it with setDividerMode.
	 */
	private DividerMode dividerMode = DividerMode.ALL_EXCEPT_END_OF_SECTION;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_settings, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registers this fragment so DataStore changes reach onSharedPreferenceChanged.
		DataStore.registerListener(this);

		toolbarLayout = (ToolbarLayout) findViewInRoot(R.id.toolbar_layout);
		toolbar = toolbarLayout.getTopToolbar();
		ToolbarUtil.setupToolbar(this);
		ToolbarUtil.setTitle(this, getTitleResId());

		// The list is filled before the adapter is created, so the first layout already has every
		// row.
		buildPreferences(preferences);
		adapter = new PreferencesAdapter();
		listView = (ListView) findViewInRoot(R.id.toolbared_content);
		saveButton = (RilButton) findViewInRoot(R.id.save);

		headerView = createHeaderView();
		// The header is used only if hasHeader was set before onActivityCreated. If it wasn't, the plain
		// adapter is attached, and a later setHeaderVisible has no effect because headerAdapter
		// stays null.
		if (headerView != null && hasHeader) {
			headerAdapter = new com.commonsware.cwac.merge.MergeAdapter();
			headerAdapter.addView(headerView);
			headerAdapter.addAdapter(adapter);
			listView.setAdapter(headerAdapter);
		} else {
			listView.setAdapter(adapter);
		}
		// Row separators come from each PreferenceView's own bottom divider, so the list's
		// built-in divider and selector highlight are turned off.
		listView.setDividerHeight(0);
		listView.setSelector(new ColorDrawable(0));
	}

	protected abstract int getTitleResId();

	protected abstract View createHeaderView();

	protected abstract void buildPreferences(ArrayList<Preference> prefs);

	protected void setDividerMode(DividerMode mode) {
		dividerMode = mode;
	}

	@Override
	public void hideKeyboard(int delay) {
		super.hideKeyboard(delay);
		adapter.recycleViews();
	}

	protected void rebuildPreferences() {
		// A hidden fragment keeps its current list; nothing is rebuilt or redrawn.
		if (isFragmentHidden()) return;

		preferences.clear();
		buildPreferences(preferences);

		adapter.notifyDataSetChanged();
	}

	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		refreshIfChanged(false);
	}
	
	public void refreshIfChanged(boolean refreshRegardless) {
		boolean refresh = refreshRegardless;
		// The loop has no early exit, so every preference runs updateState even after one has
		// already reported a change.
		for (Preference pref : preferences) {
			if (pref.updateState()) {
				refresh = true;
			}
		}
		if (refresh) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public int getScreenState() {
		return 4;
	}

	public void setHeaderVisible(boolean hasHeader) {
		this.hasHeader = hasHeader;
		// Once the merged adapter exists, this shows or hides the header row in place through
		// setActive.
		if (headerAdapter != null && headerView != null) {
			headerAdapter.setActive(headerView, hasHeader);
		}
	}

	@Override
	public boolean isOverlayVisible() {
		return true;
	}

	public enum DividerMode {
		ALL, ALL_EXCEPT_END_OF_SECTION, SECTIONS
	}

	public class PreferencesAdapter extends BaseAdapter {
		private final ArrayList<View> attachedViews = new ArrayList<>();

		@Override
		public Object getItem(int position) {
			return getPreference(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// ListView needs every getViewType result from the preferences to fall in 0 to 4 for
			// views to be recycled correctly.
			return 5;
		}

		@Override
		public int getCount() {
			return preferences.size();
		}

		@Override
		public int getItemViewType(int position) {
			return getPreference(position).getViewType();
		}

		public Preference getPreference(int position) {
			return preferences.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Preference pref = getPreference(position);

			final PreferenceView view;
			if (convertView == null) {
				// New views are remembered in attachedViews so recycleViews can later detach them
				// from their parents.
				view = pref.createView(getPocketActivity());
				view.setFrag(BaseSettingsFragment.this);
				attachedViews.add(view);
			} else {
				view = (PreferenceView) convertView;
			}
			pref.bindView(view);

			boolean showDivider;
			// For view types [0, 1, 1, 0, 1], positions 2 and 4 are last in their section; ALL
			// gives all five rows a divider, SECTIONS only rows 2 and 4, and the default mode rows
			// 0, 1 and 3.
			switch (dividerMode) {
				case ALL:
					showDivider = true;
					break;
				case SECTIONS:
					showDivider = isLastInSection(position);
					break;
				default:
					showDivider = !isLastInSection(position);
					break;
			}
			view.setBottomDividerEnabled(showDivider);

			// A recycled view may still carry listeners from an earlier row, so non-clickable rows
			// clear them explicitly.
			if (pref.isClickable()) {
				view.setOnClickListener(pref);
				view.setOnLongClickListener(pref);
				view.setClickable(true);
			} else {
				view.setOnClickListener(null);
				view.setOnLongClickListener(null);
				view.setClickable(false);
			}
			view.setEnabled(pref.isEnabled());

			if (AndroidVersion.isRecentVersion()) view.setBackgroundResource(R.drawable.sel_prefs_row_bg);

			return view;
		}

		// True for the last row, or when the following row has view type 0
		private boolean isLastInSection(int position) {
			return position + 1 >= getCount() || getPreference(position + 1).getViewType() == 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the ListView ask isEnabled for each row, so disabled
			// preferences cannot be selected.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return getPreference(position).isEnabled();
		}

		private void recycleViews() {
			for (View v : attachedViews) {
				ViewMargins.removeFromParent(v);
			}
		}

		public void removePreference(Preference preference) {
			preferences.remove(preference);
			// Passing true forces a redraw even when no remaining preference reports a state
			// change.
			refreshIfChanged(true);
		}

	}
}
