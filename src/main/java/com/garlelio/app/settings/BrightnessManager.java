/*
 * Holds one process-wide brightness override in static fields and copies it into an activity's
 * window attributes on request. setBrightness stores the value clamped to the range 0.02 to 1 and
 * marks it overridden; applyBrightness does nothing until that has happened. readBrightness
 * reports the window's own brightness, falling back to the system setting scaled from 0–255 to 0–1
 * when the window has none.
 */
package com.garlelio.app.settings;

import android.app.Activity;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.util.ActivityHost;

public class BrightnessManager {

	private static boolean overridden;
	private static float brightness;
	private static int requestedOrientation;

	private static int defaultValue = 90;
	
	public static void setBrightness(float newBrightness) {
		overridden = true;
		// For example, 1.5 becomes 1 and 0 becomes 0.02.
		brightness = Math.max(Math.min(newBrightness, 1), .02f);
	}

	public static void applyBrightness(ActivityHost activity) {
		if (!overridden) return;

		applyToActivity(activity, brightness, requestedOrientation);
	}

	private static void applyToActivity(ActivityHost activity, float newBrightness, int screenOrientation) {
		// Apply brightness
		Window w = activity.getWindow();
		WindowManager.LayoutParams params = w.getAttributes();
		params.screenBrightness = brightness;
		w.setAttributes(params);

		// Apply orientation
		activity.setRequestedOrientation(screenOrientation);
	}

	/**
	 * @return Value of 0 - 1
	 */
	public static float readBrightness(Activity activity) {
		float brightness = activity.getWindow().getAttributes().screenBrightness;
		
		// A negative window value means the window sets no brightness of its own, so the system
		// value is read instead, e.g. 128 becomes about 0.50.
		if (brightness < 0) {
			try {
				int b = Settings.System.getInt(activity.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS);
				brightness = b / 255f;
			} catch (Settings.SettingNotFoundException e) {
				Log2.logException(e);
			}
		}
		return brightness;
	}

	public static float getBrightness() {
		return brightness;
	}
}
