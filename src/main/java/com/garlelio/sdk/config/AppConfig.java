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

	/**
	 * Read once and kept for the process, guarded by the class lock.
	 */
	private static String consumerSecret;

	/**
	 * The secret signed requests are hashed with: the manifest's meta-data
	 * "com.garlelio.consumer_secret", or empty when the build sets none.
	 */
	public static synchronized String consumerSecret(Context context) {
		if (consumerSecret == null) {
			String value = null;
			try {
				android.content.pm.ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
				// Missing meta-data or a missing key leaves the value null.
				if (ai.metaData != null) value = ai.metaData.getString("com.garlelio.consumer_secret");
			} catch (Exception e) {
				// no meta-data: no secret
			}
			// Stored as "" rather than null, so the lookup is not repeated when the build sets no
			// secret.
			consumerSecret = value != null ? value : "";
		}
		return consumerSecret;
	}

	public Class<?> getHomeActivity() {
		return BottomNavActivity.class;
	}
}
