package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for the Adjust SDK's AdjustConfig (not served): the app token and environment.
 */
public class AdjustConfig {

	public static final String ENVIRONMENT_SANDBOX = "sandbox";
	public static final String ENVIRONMENT_PRODUCTION = "production";

	final Context context;
	final String appToken;
	final String environment;
	final boolean allowSuppressLogLevel;

	public AdjustConfig(Context context, String appToken, String environment, boolean allowSuppressLogLevel) {
		this.context = context;
		this.appToken = appToken;
		this.environment = environment;
		this.allowSuppressLogLevel = allowSuppressLogLevel;
	}
}
