/*
 * Ties a category's UserSettingsLoader, which fetches the settings, to the factory that renders
 * them.
 */
package com.garlelio.app.settings.remote;

import com.garlelio.sdk.util.view.list.DataListAdapter;

public class UserSettingsAdapter extends DataListAdapter<UserSetting> {
	public UserSettingsAdapter(String category) {
		super(new UserSettingsLoader(category), new UserSettingViewFactory());
	}
}
