/*
 * Shows a toggle row. bind copies the title, description and boolean value into the switch view,
 * and a tap flips it and sends the change out as an UpdateUserSettingAction.
 */
package com.garlelio.app.settings.remote;

import android.view.View;

import com.garlelio.app.settings.view.preferences.SwitchPreferenceView;
import com.garlelio.sdk.api.action.UpdateUserSettingAction;

class SwitchViewHolder extends UserSettingViewFactory.UserSettingViewHolder {

	private final UserSettingViewFactory factory;
	private final SwitchPreferenceView switchView;

	SwitchViewHolder(UserSettingViewFactory factory, View itemView, boolean clickable, SwitchPreferenceView preferenceView) {
		factory.super(itemView, clickable);
		this.factory = factory;
		this.switchView = preferenceView;
	}

	@Override
	public void bind(UserSetting item, int position) {
		super.bind(item, position);
		switchView.setLabel(item.getTitle());
		switchView.setDescription(item.getDescription());
		switchView.setChecked(item.isValue());
	}

	@Override
	public void onClick(View v) {
		// The new state comes from the view rather than from the setting, and it is applied to the
		// view before the action is built, so the row shows the new state as soon as it is tapped.
		boolean isChecked = !switchView.isChecked();
		switchView.setChecked(isChecked);

		UpdateUserSettingAction update = new UpdateUserSettingAction(setting.getKey(), isChecked, factory.getUiContext());
		update.send();
	}
}
