/*
 * Wraps one settings entry held as a JSON object node and reads each field on demand; it is
 * parcelable through the base class and CREATOR. The "type" string picks the row kind, "value"
 * gives the switch state, and the description depends on both.
 */
package com.garlelio.app.settings.remote;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.util.android.AbsObjectNodeParcelable;
import com.garlelio.util.json.JsonComparator;

import org.apache.commons.lang3.StringUtils;

public class UserSetting extends AbsObjectNodeParcelable {

	public static enum SettingType {
		HEADER, ACTION, SWITCH
	}

	public UserSetting(ObjectNode node) {
		super(node);
	}


	public SettingType getType() {
		// defaultString turns a missing type into an empty string so the switch never sees null;
		// any unrecognised type, a missing one included, yields null, and "page" maps to ACTION.
		switch (StringUtils.defaultString(JsonComparator.getString(node,"type", null))) {
			case "header":
				return SettingType.HEADER;
			case "page":
				return SettingType.ACTION;
			case "switch":
				return SettingType.SWITCH;
		}
		return null;
	}

	public String getKey() {
		return JsonComparator.getString(node, "key", null);
	}

	public String getTitle() {
		return JsonComparator.getString(node,"title",null);
	}

	public boolean isValue() {
		return JsonComparator.getBoolean(node, "value", false);
	}

	public String getDescription() {
		// Example: a switch whose value is false and whose disabled_description is "Off" shows
		// "Off"; if that field is blank or absent, or the switch is on, default_description is
		// used.
		if (getType() == SettingType.SWITCH && !isValue() && getDisabledDescription() != null) {
			return getDisabledDescription();
		}
		return JsonComparator.getString(node,"default_description",null);
	}

	private String getDisabledDescription() {
		String d = JsonComparator.getString(node,"disabled_description",null);
		return StringUtils.defaultIfBlank(d, null);
	}

	public String getAction() {
		return JsonComparator.getString(node,"action",null);
	}

	public UserSetting(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<UserSetting> CREATOR = new Parcelable.Creator<UserSetting>() {
		@Override
		public UserSetting createFromParcel(Parcel source) {
			return new UserSetting(source);
		}

		@Override
		public UserSetting[] newArray(int size) {
			return new UserSetting[size];
		}
	};

	public static UserSetting withValue(UserSetting setting, String value) {
		// Copies the top-level fields into a new node, so the node of the setting passed in is not
		// modified.
		ObjectNode copy = JsonComparator.newObjectNode();
		copy.putAll(setting.node);
		copy.put("value", value);
		return new UserSetting(copy);
	}
}
