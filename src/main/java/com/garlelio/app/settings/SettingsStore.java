package com.garlelio.app.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Settings the app reports about itself; the device settings describe this device to the server.
 */
public class SettingsStore {

    private final DeviceSettings deviceSettings;

    public SettingsStore(Context context) {
        deviceSettings = new DeviceSettings(context);
    }

    public DeviceSettings getDeviceSettings() {
        return deviceSettings;
    }

    /**
     * Each getter reads the value fresh on every call, so a change of locale or a rotation shows
     * up in the next read.
     */
    public static class DeviceSettings {
        private final Context context;

        DeviceSettings(Context context) {
            this.context = context;
        }

        public String getManufacturer() {
            return Build.MANUFACTURER;
        }

        public String getModel() {
            return Build.MODEL;
        }

        public String getProduct() {
            return Build.PRODUCT;
        }

        public String getOsVersion() {
            return Build.VERSION.RELEASE;
        }

        public String getLocale() {
            return Locale.getDefault().toString();
        }

        /**
         * Large and extra-large screen layouts count as tablets. SCREENLAYOUT_SIZE_MASK keeps only
         * the size bits of screenLayout.
         */
        public boolean isTablet() {
            return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }

        /**
         * In pixels for the current orientation, so width and height swap on rotation.
         */
        public int getScreenWidth() {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return metrics.widthPixels;
        }

        public int getScreenHeight() {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return metrics.heightPixels;
        }
    }
}
