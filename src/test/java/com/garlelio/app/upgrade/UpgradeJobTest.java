package com.garlelio.app.upgrade;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import com.garlelio.app.App;
import com.garlelio.app.instantreader.InstantReaderActivity;
import com.garlelio.sdk.prefs.ApiPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest {

	/**
	 * A fresh install runs no migration and records its version; after an update from 6.4.0.0 the
	 * next start runs the steps of the versions in between, once, and records the new version.
	 */
	@Test
	public void startAfterAnUpdateRunsTheStepsInBetweenOnce() throws Exception {
		// The test's own start was a fresh install: it recorded this version and ran no step.
		int current = Version.toVersionCode(6, 7, 10, 1);
		assertEquals(current, ApiPreferences.previousAppVersion.get());
		assertEquals(0, ApiPreferences.V6_5_0_LEVEL.get());

		// A stored older version makes the next start act as an update from 6.4.0.0.
		ApiPreferences.previousAppVersion.set(Version.toVersionCode(6, 4, 0, 0));
		ApiPreferences.INSTANT_READER_ENABLED.set(false);
		startAgain();
		assertEquals("6.5.0.18 ran", 2, ApiPreferences.V6_5_0_LEVEL.get());
		assertEquals("6.5.3.11: the instant reader follows its setting", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, RuntimeEnvironment.getApplication()
				.getPackageManager().getComponentEnabledSetting(new ComponentName(RuntimeEnvironment.getApplication(), InstantReaderActivity.class)));
		assertFalse("6.3.5.0 is older than the stored version", ApiPreferences.LOGGED_OUT_DEFAULT.get());
		assertEquals(current, ApiPreferences.previousAppVersion.get());

		// The level is cleared so that a second run of the 6.5.0 step would show as 2 again.
		ApiPreferences.V6_5_0_LEVEL.set(0);
		startAgain();
		assertEquals("nothing runs twice", 0, ApiPreferences.V6_5_0_LEVEL.get());
	}

	/** The process starts again: Android creates the Application the manifest names, on the same data. */
	private static void startAgain() throws Exception {
		App app = new App();
		// attachBaseContext is protected; the new App gets the running app's base context, so it
		// reads the same stored preferences.
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(app, RuntimeEnvironment.getApplication().getBaseContext());
		app.onCreate();
	}
}
