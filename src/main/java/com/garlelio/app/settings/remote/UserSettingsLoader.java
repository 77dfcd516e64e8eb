/*
 * Loads the settings for one category and keeps them in step with local edits. load registers a
 * listener for "update_user_setting" actions on the action queue, and reset removes it. When such
 * an action starts, the matching setting is replaced by a copy carrying the new value and the list
 * is republished.
 */
package com.garlelio.app.settings.remote;

import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.action.ActionRouter;
import com.garlelio.sdk.api.action.TrackedAction;
import com.garlelio.sdk.api.action.UpdateUserSettingAction;
import com.garlelio.sdk.util.paging.DefaultPagedList;

import java.util.ArrayList;
import java.util.List;

public class UserSettingsLoader extends DefaultPagedList<UserSetting> {

	private final UpdateListener updateListener;

	public UserSettingsLoader(String category) {
		super(new UserSettingsRequest(category));
		updateListener = new UpdateListener();
	}

	@Override
	public void load() {
		super.load();
		Api.getActionQueue().addListener(updateListener, "update_user_setting");
	}

	@Override
	public void reset() {
		super.reset();
		Api.getActionQueue().removeListener(updateListener);
	}

	private class UpdateListener extends ActionRouter.ActionListenerAdapter {
		@Override
		public void onStarted(TrackedAction action) {
			if (!(action instanceof UpdateUserSettingAction)) return;
			UpdateUserSettingAction update = (UpdateUserSettingAction) action;

			String key = update.getSettingKey();
			String value = update.getSettingValue();

			// Works on a copy of the items and stops at the first key match, so with duplicate
			// keys only the first is updated, and an unknown key republishes the list unchanged.
			List<UserSetting> settings = new ArrayList<>(getItems());
			for (UserSetting setting : settings) {
				if (key.equals(setting.getKey())) {
					UserSetting updated = UserSetting.withValue(setting, value);
					settings.set(settings.indexOf(setting), updated);
					break;
				}
			}
			// isAtEnd is passed through unchanged, so a local edit never alters the paging state.
			setLoaded(settings, isAtEnd());
		}
	}
}
