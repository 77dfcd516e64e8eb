/*
 * Base for screens that show one list of profiles under a toolbar. Subclasses supply the title,
 * the empty-state config and the paged data source, and onActivityCreated wires them into the
 * ProfilesListView in the layout.
 */
package com.garlelio.app.profile.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.follow.ListResultHandler;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.view.ToolbarUtil;
import com.garlelio.util.android.view.ThemedImageView;

public abstract class ProfilesListFragment extends BaseFragment {

	abstract protected ListResultHandler createDataSource();

	abstract protected ProfilesListView.ProfilesListConfig createListConfig();

	abstract protected int getTitleResId();

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_profiles_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ToolbarUtil.setupToolbar(this);
		ToolbarUtil.setTitle(this, getTitleResId());

		ProfilesListView list = (ProfilesListView) findViewInRoot(R.id.toolbared_content);
		// The config goes in before the data, so listConfig is already set when the adapter built
		// by setData creates rows whose clicks read its tracking name.
		list.setConfig(createListConfig());
		list.setData(createDataSource());
	}

	protected ThemedImageView getActionButton() {
		return (ThemedImageView) findViewInRoot(R.id.app_bar_action);
	}
}
