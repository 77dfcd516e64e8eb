/*
 * Shows a section header row that is never clickable; binding sets only the title as its label, so
 * the setting's description, value and action are not displayed.
 */
package com.garlelio.app.settings.remote;

import android.view.View;

import com.garlelio.app.settings.view.preferences.PreferenceView;

class HeaderViewHolder extends UserSettingViewFactory.UserSettingViewHolder {

	private final PreferenceView preferenceView;

	HeaderViewHolder(UserSettingViewFactory factory, View itemView, boolean clickable, PreferenceView preferenceView) {
		factory.super(itemView, clickable);
		this.preferenceView = preferenceView;
	}

	@Override
	public void bind(final UserSetting item, int position) {
		super.bind(item, position);
		preferenceView.setLabel(item.getTitle());
	}
}
