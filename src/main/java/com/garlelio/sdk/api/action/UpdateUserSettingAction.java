/*
 * Records a change to a user setting as key and value strings, kept in the JSON and in fields for
 * the getters; it reports update type 1 and makes no editor change.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.data.edit.DataEditor;

public class UpdateUserSettingAction extends TrackedAction {

	private final String settingKey;
	private final String settingValue;

	public UpdateUserSettingAction(String settingKey, boolean settingValue, UiContext view) {
		// A boolean is stored as a string: true becomes 1 and false becomes 0.
		this(settingKey, settingValue == true ? "1" : "0", view);
	}

	public UpdateUserSettingAction(String settingKey, String settingValue, UiContext view) {
		super("update_user_setting", true, view);
		json.put("key", settingKey);
		json.put("value", settingValue);
		this.settingKey = settingKey;
		this.settingValue = settingValue;
	}

	public String getSettingKey() {
		return settingKey;
	}

	public String getSettingValue() {
		return settingValue;
	}

	@Override
	protected int getUpdateType() {
		return 1;
	}

	@Override
	public void applyTo(DataEditor editor) {
	}
}
