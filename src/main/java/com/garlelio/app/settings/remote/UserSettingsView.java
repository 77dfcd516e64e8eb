/*
 * Lists settings vertically with dividers between rows and gives its own error title and message
 * resources. It starts without a data adapter; setCategory builds a UserSettingsAdapter for the
 * category and installs it, which the fragment does once the layout exists.
 */
package com.garlelio.app.settings.remote;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.owen.AgainPro.R;
import com.garlelio.app.settings.view.preferences.PreferenceView;
import com.garlelio.sdk.util.view.list.DataListAdapter;
import com.garlelio.sdk.util.view.list.DataListView;
import com.garlelio.util.android.drawable.ColorDivider;
import com.garlelio.util.android.view.ItemDecorationWrapper;

public class UserSettingsView extends DataListView<UserSetting> {

	public UserSettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserSettingsView(Context context) {
		super(context);
	}

	@Override
	protected void configureRecyclerView(RecyclerView rv) {
		rv.setLayoutManager(new LinearLayoutManager(getContext()));
		ColorDivider decor = new ColorDivider(getContext(), R.color.divider, 1);
		rv.addItemDecoration(new ItemDecorationWrapper(decor) {
			@Override
			protected boolean shouldDecorate(View v, RecyclerView parent, RecyclerView.State state) {
				// Don't decorate if this is a PreferenceView (header item)
				if (v instanceof PreferenceView) {
					return false;
				}

				// Don't decorate if next view is a header (category label)
				int next = parent.indexOfChild(v) + 1;
				if (next < parent.getChildCount() && parent.getChildAt(next) instanceof PreferenceView) {
					return false;
				}
				
				return super.shouldDecorate(v, parent, state);
			}
		});
	}

	@Override
	protected UserMessaging createUserMessaging() {
		return new DefaultUserMessaging(R.string.user_settings_error_t, R.string.user_settings_error_m);
	}

	@Override
	protected DataListAdapter<UserSetting> createDataAdapter() {
		// Returns null so that no adapter exists until setCategory installs one.
		return null;
	}

	public void setCategory(final String category) {
		final DataListAdapter<UserSetting> adapter = new UserSettingsAdapter(category);
		setDataAdapter(adapter);
	}
}
