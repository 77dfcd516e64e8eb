package com.garlelio.sdk.config;

import android.content.Context;

import com.garlelio.app.BottomNavActivity;
import com.garlelio.sdk.app.AppInfo;

/**
 * The settings the app is built with: how it names itself to the server and which screen is
 * home.
 */
public class AppConfig {

	private final AppInfo info;

	public AppConfig(Context context) {
		this.info = new AppInfo(context);
	}

	public String getConsumerKey() {
		return info.getConsumerKey();
	}

	public String getVersionName() {
		return info.getVersionName();
	}

	public int getBuildNumber() {
		return info.getVersionCode();
	}

	/** @param full with the build number, as "1.2 (34)" */
	public String getAppVersion(boolean full) {
		return full ? info.getVersionName() + " (" + info.getVersionCode() + ")" : info.getVersionName();
	}

	public Class<?> getHomeActivity() {
		return BottomNavActivity.class;
	}
}
