package com.garlelio.sdk2.api.client;

/**
 * The app as the api knows it: its consumer key, name and versions.
 */
public class ClientInfo {

	public final String consumerKey;
	public final String appName;
	public final String versionName;
	public final String buildNumber;
	public final String appVersionFull;
	public final String appVersion;

	public ClientInfo(String consumerKey, String appName, Object versionName, Object buildNumber, Object appVersionFull, Object appVersion) {
		this.consumerKey = consumerKey;
		this.appName = appName;
		// String.valueOf turns a null argument into the text "null", so these fields are never
		// null.
		this.versionName = String.valueOf(versionName);
		this.buildNumber = String.valueOf(buildNumber);
		this.appVersionFull = String.valueOf(appVersionFull);
		this.appVersion = String.valueOf(appVersion);
	}

	/** "name;version;..." as the User-Agent; the server answers with its first field. */
	public String userAgent() {
		// E.g. appName "App", versionName "1.2", buildNumber "34" give "App;1.2;34". The other
		// versions are not part of it.
		return appName + ";" + versionName + ";" + buildNumber;
	}
}
