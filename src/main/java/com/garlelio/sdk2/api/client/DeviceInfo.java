package com.garlelio.sdk2.api.client;

import android.content.Context;

import com.garlelio.app.settings.SettingsStore;

/**
 * The device the app runs on, as sent with requests.
 */
public class DeviceInfo {

	public final String manufacturer;
	public final String model;
	public final String product;
	public final String osVersion;
	public final String locale;
	public final boolean tablet;

	public DeviceInfo(Context context, SettingsStore.DeviceSettings settings) {
		// Each value is read from the settings once, here. Later changes to the settings do not
		// reach this object.
		this.manufacturer = settings.getManufacturer();
		this.model = settings.getModel();
		this.product = settings.getProduct();
		this.osVersion = settings.getOsVersion();
		this.locale = settings.getLocale();
		this.tablet = settings.isTablet();
	}
}
