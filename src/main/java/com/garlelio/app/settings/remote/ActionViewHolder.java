/*
 * Renders a setting row that opens a link when tapped. bind fills the label and description from
 * the setting. onClick turns the setting's action string into an Intent through LinkIntents, using
 * the factory's UI context.
 */
package com.garlelio.app.settings.remote;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garlelio.app.settings.view.preferences.ActionPreferenceView;
import com.garlelio.sdk.util.LinkIntents;

class ActionViewHolder extends UserSettingViewFactory.UserSettingViewHolder {

	private final UserSettingViewFactory factory;
	private final ActionPreferenceView actionView;

	ActionViewHolder(UserSettingViewFactory factory, View itemView, boolean clickable, ActionPreferenceView preferenceView) {
		factory.super(itemView, clickable);
		this.factory = factory;
		this.actionView = preferenceView;
	}

	@Override
	public void bind(final UserSetting item, int position) {
		super.bind(item, position);
		actionView.setLabel(item.getTitle());
		actionView.setDescription(item.getDescription());
	}

	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		// The click uses the setting stored by the most recent bind, so it acts on whatever row
		// this recycled holder shows at that moment.
		Intent intent = LinkIntents.intentFor(context, setting.getAction(), factory.getUiContext());
		if (intent != null) {
			context.startActivity(intent);
		}
	}
}
