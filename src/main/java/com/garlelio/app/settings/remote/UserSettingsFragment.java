/*
 * Displays the settings list for the category given to newInstance, stored under the argument key
 * "category", which is not the activity's extra key. Once the activity exists it finds the
 * UserSettingsView in the layout and passes it the category, which builds its adapter. onPause and
 * onStop together cancel a pending load when the screen goes away.
 */
package com.garlelio.app.settings.remote;

import android.os.Bundle;
import android.view.ViewGroup;

import com.owen.AgainPro.R;
import com.garlelio.sdk.util.activity.SimpleFragment;

public class UserSettingsFragment extends SimpleFragment {

	private boolean needsRefresh;
	private UserSettingsView settingsView;

	public UserSettingsFragment() {
		super(R.string.setting_header_notifications, R.layout.content_user_settings);
	}

	public static UserSettingsFragment newInstance(final String category) {
		UserSettingsFragment f = new UserSettingsFragment();
		Bundle args = new Bundle();
		args.putString("category", category);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		findViewInRoot(R.id.toolbar_layout).setBackgroundResource(R.drawable.sel_settings_bg);

		// Relies on the UserSettingsView being the first child of the toolbared content container
		// in the layout.
		ViewGroup host = (ViewGroup) findViewInRoot(R.id.toolbared_content);
		settingsView = (UserSettingsView) host.getChildAt(0);
		settingsView.setCategory(getArguments().getString("category"));
	}

	@Override
	public void onPause() {
		super.onPause();
		// This marks that loading should be cancelled once, on the next onStop() call.
		needsRefresh = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// The adapter check covers a view that has not yet been given a category, and so has no
		// adapter.
		if (needsRefresh && settingsView.getDataAdapter() != null) {
			needsRefresh = false;
			settingsView.getDataAdapter().cancelLoading();
		}
	}

	@Override
	public String getFragmentTitle() {
		return "settings";
	}

	@Override
	public int getScreenState() {
		return 4;
	}

	@Override
	public boolean isOverlayVisible() {
		return true;
	}

}
