package com.garlelio.sdk.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * What the installed app says about itself: version, the store it came from, and the key it
 * identifies itself to the server with.
 */
public class AppInfo {

	private final Context context;

	public AppInfo(Context context) {
		this.context = context;
	}

	private PackageInfo packageInfo() {
		try {
			// Flags 0: only the basic fields are needed.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package not being found makes callers fall back to "" and 0.
			return null;
		}
	}

	public String getVersionName() {
		PackageInfo info = packageInfo();
		// versionName may be unset in the manifest, so null also becomes "".
		return info != null && info.versionName != null ? info.versionName : "";
	}

	public int getVersionCode() {
		PackageInfo info = packageInfo();
		return info != null ? info.versionCode : 0;
	}

	/**
	 * The package that installed the app, or "unknown".
	 *
	 * @param current false for the store the app was first installed from; the same here, as
	 *                nothing records a change of store
	 */
	public String getStoreName(boolean current) {
		// Null when no installer is recorded, for example for a sideloaded app; this is reported
		// as "unknown".
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		return installer != null ? installer : "unknown";
	}

	/** The key the server knows this app by: its package name. */
	public String getConsumerKey() {
		return context.getPackageName();
	}
}
