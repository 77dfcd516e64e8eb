/*
 * Decides at startup whether the app was upgraded and, if so, runs the matching migrations.
 * checkForUpgrade may first do a one-time legacy move, then seeds a baseline version for older
 * installs that lack one, then compares the stored previous version code with the build's code.
 * When the build is newer, runUpgrades applies the hard-coded fixes for versions below 600 and
 * each crossed UpgradeSteps step to one shared editor. It commits that editor once and then
 * notifies App. The stored previous version is overwritten with the current code on every call, so
 * a second call with the same build runs nothing.
 */
package com.garlelio.app.upgrade;

import com.garlelio.app.App;
import com.garlelio.app.share.ShareActions;
import com.garlelio.app.upgrade.UpgradeSteps.UpgradeNotice;
import com.garlelio.app.upgrade.UpgradeSteps.UpgradeStep;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.prefs.DataStoreEditor;
import com.garlelio.sdk.notification.push.PushRegistration;
import com.garlelio.sdk.offline.cache.CacheException;
import com.garlelio.sdk.offline.cache.CacheManager;
import com.garlelio.sdk.db.task.ClearOfflineTask;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.storage.StorageManager;
import com.garlelio.util.android.ActivityUtils;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.android.DensityUtils;

import java.util.Collections;

public class Upgrade {

	/**
	 * Version code upgraded from. It is set only when runUpgrades runs, so it stays 0 after a
	 * fresh install, a start with an unchanged version, or a downgrade.
	 */
	private static int previousVersion;

	/**
	 * existsBefore false plus no upgradedToPocket flag triggers the one-time legacy move;
	 * initInstallState must then run before previousAppVersion is read so older installs get a
	 * baseline.
	 */
	public static void checkForUpgrade(boolean existsBefore) {
		if(Log2.enabled) Log2.debug("Upgrade", "checkForUpgrade");

		if(!existsBefore && !DataStore.get(ApiPreferences.upgradedToPocket)) {
			upgradeToPocket();
		}

		initInstallState();

		// Check for upgrade
		int newVersion = App.getBuildInfo().getVersionCode();
		int oldVersion = DataStore.get(ApiPreferences.previousAppVersion);
		// A stored 0 means no version was recorded, as on a fresh install, so nothing runs. A
		// downgrade, where the new code is lower than the old one, also runs nothing but is still
		// recorded by the next line.
		if(oldVersion > 0 && newVersion > oldVersion) {
			runUpgrades(oldVersion, newVersion);
		}
		// Written directly, not through the editor, and on every path, so the next start compares
		// against this build.
		ApiPreferences.previousAppVersion.set(newVersion);

	}


	public static int getPreviousVersion() {
		return previousVersion;
	}

	private static void runUpgrades(int oldVersion, int newVersion) {
		// Remember version
		previousVersion =  oldVersion;

		// Init editor
		DataStoreEditor editor = DataStore.edit();
		// Read once and passed to every fix and step, then reused for the final flags and for
		// App.onUpgraded.
		boolean userLoggedIn = UserSession.isLoggedIn();

		// Version fixes run before the step list and may set showUpdatedScreen, but both flags
		// are overwritten below by the step-derived result.
		if(oldVersion < 600) {
			applyVersionFixes(oldVersion, newVersion, editor, userLoggedIn);
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		// Look at all upgrades and determine what is included in this upgrade
		Collections.sort(UpgradeSteps.steps);
		UpgradeNotice highestUpgradeAction = UpgradeNotice.SILENT;
		for(UpgradeStep step : UpgradeSteps.steps) {

			// Skip steps that are not in this update.
			if(oldVersion >= step.version || step.version > newVersion) {
				// A step runs when oldVersion < version <= newVersion. For example, upgrading
				// 1005→60003026 skips 1001 and applies 1007, 1021, 1023 and 60003026.
				continue;
			}

			step.apply(editor, userLoggedIn);

			// Ranks notices as CUSTOM over UPDATED_WALKTHROUGH over UPDATED_SCREEN over SILENT, so
			// the result is the highest notice among the applied steps, whatever their order. Any
			// range crossing 60206000, the one CUSTOM step, ends at CUSTOM, which makes both flags
			// below false.
			if(step.notice == UpgradeSteps.UpgradeNotice.CUSTOM) {
				highestUpgradeAction = step.notice;
			} else if (step.notice == UpgradeSteps.UpgradeNotice.UPDATED_WALKTHROUGH
					&& highestUpgradeAction != UpgradeSteps.UpgradeNotice.CUSTOM) {
				highestUpgradeAction = step.notice;
			} else if (step.notice == UpgradeSteps.UpgradeNotice.UPDATED_SCREEN
					&& highestUpgradeAction == UpgradeSteps.UpgradeNotice.SILENT) {
				highestUpgradeAction = step.notice;
			}
		}

		// Remember if an upgrade screen should be shown
		editor.put(ApiPreferences.showUpdatedScreen,
				userLoggedIn
				&& highestUpgradeAction == UpgradeNotice.UPDATED_SCREEN
				&& App.getBuildInfo().isUpgradeScreenEnabled());

		// Remember if the walkthrough should be reshown
		editor.put(ApiPreferences.SHOW_WALKTHROUGH,
				userLoggedIn
				&& highestUpgradeAction == UpgradeNotice.UPDATED_WALKTHROUGH);

		// Commits everything written through the editor in one go. Values that fixes or steps set
		// directly on preferences are already stored before this point.
		editor.apply();

		// Runs only after the editor has been applied.
		App.onUpgraded(oldVersion, newVersion, userLoggedIn);
	}

	/**
	 * Fixes applied when upgrading from a version before 600.
	 *
	 * @param oldVersion the version upgraded from
	 * @param newVersion the version upgraded to
	 */
	private static void applyVersionFixes(int oldVersion, int newVersion, DataStoreEditor editor, boolean userLoggedIn) {
		// Each block below runs when oldVersion is under its threshold, so one upgrade can run
		// many of them in sequence. Several blocks instead act only on an exact old/new pair. This
		// method is reached only for oldVersion < 600, and runUpgrades writes showUpdatedScreen
		// again after it returns.
		if(Log2.enabled) Log2.debug("Upgrade", "app was upgraded from " + oldVersion + " to " + newVersion);

		if(oldVersion >= 70) {
			editor.put(ApiPreferences.showUpdatedScreen, App.getBuildInfo().isUpgradeScreenEnabled());
		}

		if(oldVersion < 74) {
			ApiPreferences.migratePrefsOnUpgrade();
		}

		if(oldVersion < 78) {
			PushRegistration.flagForReRegister(App.getApp().getContext(), false);
		}

		if(oldVersion < 99) {
			editor.remove(ApiPreferences.V99_REMOVED_FIRST).remove(ApiPreferences.V99_REMOVED_SECOND);
		}

		// Checks the stored LOGIN_TOKEN directly rather than the userLoggedIn argument.
		if(oldVersion < 121 && DataStore.getString(ApiPreferences.LOGIN_TOKEN)!=null) {
			editor.put(ApiPreferences.V121_LOGGED_IN_FLAG, true);
		}

		if(oldVersion < 122) {
			if (DensityUtils.isLargeScreen(false)) {
				ActivityUtils.reset();
			}

			// Only the exact 121→122 upgrade suppresses the screen.
			if(newVersion == 122 && oldVersion == 121) {
				editor.put(ApiPreferences.showUpdatedScreen, false);
			}
		}

		if (oldVersion < 141) {
			AndroidVersion.migrate();
		}

		if(oldVersion < 142) {
			if(newVersion == 142 && oldVersion == 141) {
				editor.put(ApiPreferences.showUpdatedScreen, false);
			}
		}

		if(oldVersion < 150 && (!App.getBuildInfo().isSortFixApplied() || oldVersion <= 142)) {
			// Shift the stored sort order down by one and clamp it to 0..4
			int cachedSortOrder = DataStore.get(ApiPreferences.queueSort) - 1;

			// Worked values: a stored 3 becomes 2; a stored 0 becomes -1 and is clamped to 4; a
			// stored 7 becomes 6 and is clamped to 4.
			if (cachedSortOrder < 0 || cachedSortOrder > 4) {
				cachedSortOrder = 4;
			}

			editor.put(ApiPreferences.queueSort, cachedSortOrder);

			// The list order was stored as a string; convert it to 1 for "oldest", else 0
			int cachedPageSort = DataStore.getStringByKey(ApiPreferences.DEFAULT_LIST_ORDER.fullKey(), "newest").equals("oldest") ? 1 : 0;
			// The old value is read as a raw string under the preference's full key, defaulting to
			// "newest", and the integer is then written to the same preference.
			editor.put(ApiPreferences.DEFAULT_LIST_ORDER, cachedPageSort);

		}

		if(oldVersion < 152 && newVersion == 152 && oldVersion == 150) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		if(oldVersion < 153 && newVersion == 153 && (oldVersion == 150 || oldVersion == 152)) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		if(oldVersion < 155 && newVersion == 155 && oldVersion >= 150) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		if(oldVersion < 156 && newVersion == 156 && oldVersion >= 150) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		if(oldVersion < 157 && newVersion == 157 && oldVersion >= 150) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		if (oldVersion < 168) {

			// A single character value is an index, anything longer is a name
			String lastShared = DataStore.getString(ApiPreferences.LAST_SHARED);
			// The last and most shared values are migrated independently; a null value skips its
			// migration.
			if (lastShared != null) {
				if (lastShared.length() == 1) {
					try {
						// A single non-digit character throws NumberFormatException, which is
						// logged and skips that migration. Both keys are still removed below.
						ShareActions.migrateLegacyIndex(Integer.parseInt(lastShared));
					} catch (NumberFormatException e) {
						Log2.logException(e);
					}
				} else {
					ShareActions.migrateLegacyName(lastShared);
				}
			}
			String mostShared = DataStore.getString(ApiPreferences.MOST_SHARED);
			if (mostShared != null) {
				if (mostShared.length() == 1) {
					try {
						ShareActions.migrateLegacyIndex(Integer.parseInt(mostShared));
					} catch (NumberFormatException e) {
						Log2.logException(e);
					}
				} else {
					ShareActions.migrateLegacyName(mostShared);
				}
			}
			// Removed whether or not migration succeeded, so this conversion is not retried on a
			// later start.
			editor.remove(ApiPreferences.LAST_SHARED);
			editor.remove(ApiPreferences.MOST_SHARED);

			PushRegistration.flagForReRegister(App.getApp().getContext(), false);
			Api.syncWithLevelLow(2);
			editor.put(ApiPreferences.SHOW_WALKTHROUGH, true);

			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		if (oldVersion < 173 && newVersion == 173 && oldVersion == 172) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		if(oldVersion < 174 && newVersion == 174) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		if (oldVersion < 176 && newVersion == 176) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		if (oldVersion < 177 && newVersion == 177) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		if (oldVersion < 178 && newVersion == 178) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		if (oldVersion < 179 && newVersion == 179) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		if (oldVersion < 180) {
			if(newVersion == 180) {
				editor.put(ApiPreferences.showUpdatedScreen, false);
			}

			Api.markPendingFetch();
		}

		// Like the 121 block, this depends on a stored LOGIN_TOKEN rather than on userLoggedIn.
		if(oldVersion < 182 && DataStore.getString(ApiPreferences.LOGIN_TOKEN)!=null) {
			editor.put(ApiPreferences.V182_RESET_FIRST, true)
					.put(ApiPreferences.V182_RESET_SECOND, true)
					.put(ApiPreferences.V182_RESET_THIRD, true)
					.put(ApiPreferences.V182_RESET_FOURTH, true)
					.put(ApiPreferences.V182_RESET_FIFTH, true);
			Api.syncWithLevelLow(2);
		}

		if(oldVersion == 182 && newVersion == 183) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		if ((oldVersion == 182 || oldVersion == 183) && newVersion == 184) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		if(oldVersion < 184) {
			Api.markPendingFetch();
		}

		if (oldVersion < 251) {
			PushRegistration.flagForReRegister(App.getApp().getContext(), false);
		}

		// Only the exact 251→252 upgrade suppresses the screen.
		if(oldVersion < 252 && oldVersion == 251 && newVersion == 252) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		if (oldVersion < 500) {
			Api.syncWithLevelLow(2);
			editor.put(ApiPreferences.SHOW_WALKTHROUGH, true);
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		// These blocks use an upper bound on newVersion rather than an exact match, so any target
		// up to the bound suppresses the screen.
		if (oldVersion >= 500 && newVersion <= 502) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		if (oldVersion >= 510 && newVersion <= 512) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		if (oldVersion >= 510 && newVersion <= 520) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		if (oldVersion >= 530 && newVersion <= 533) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		// For anything older than 550 this turns the screen on and the walkthrough off. Later
		// range blocks, such as 560–569, can turn the screen off again.
		if(oldVersion < 550) {
			Api.syncWithLevelLow(2);
			editor.put(ApiPreferences.SHOW_WALKTHROUGH, false);
			editor.put(ApiPreferences.showUpdatedScreen, true);
			App.getBuildInfo().applyLegacyUpgrade(userLoggedIn);
		}

		if (oldVersion >= 550 && newVersion <= 557) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		// Copy the old preference value over to the new preference
		if(oldVersion < 555) {
			// Written straight to DataStore, so the copy is stored before the editor is applied.
			DataStore.setString(ApiPreferences.V555_NEW_VALUE, DataStore.getString(ApiPreferences.V555_OLD_VALUE));
		}

		if(oldVersion < 560) {
			new ClearOfflineTask().send();
			editor.put(ApiPreferences.SHOW_WALKTHROUGH, false);
			editor.put(ApiPreferences.showUpdatedScreen, true);
		}

		if (oldVersion >= 560 && newVersion < 570) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
		}

		if (oldVersion >= 570 && newVersion < 580) {
			editor.put(ApiPreferences.showUpdatedScreen, false);
			if (oldVersion < 572) {
				editor.put(ApiPreferences.REFRESH_REQUESTED, true);
			}
		}

		// Example: upgrading 573→574 or 573→575 sets the screen to true here, after the 570–579
		// block above set it false.
		if (oldVersion < 574 && (newVersion == 574 || newVersion == 575)) {
			editor.put(ApiPreferences.showUpdatedScreen, true);
		}

		if (oldVersion < 575) {
			// The -1 value is always stored; the two user values and the current-time stamp are
			// written only when a user is logged in.
			editor.put(ApiPreferences.V575_TIME_ALL, -1L);

			if (userLoggedIn) {
				editor.put(ApiPreferences.V575_TIME_USER, -1L);
				editor.put(ApiPreferences.V575_TIME_USER_EXTRA, -1L);
				editor.put(ApiPreferences.V575_USER_TIMESTAMP, System.currentTimeMillis());
			}
		}

		if (oldVersion < 583 && userLoggedIn) {
			// Posted to the UI handler, so starting notifications happens after this method and
			// the editor commit have returned.
			App.getUiHandler().post(() -> {
				App.getServices().getNotifications().start(App.getApp().getContext());
			});
		}
	}

	/**
	 * Initialize preferences with default values on install
	 */
	private static void initInstallState() {
		// Installs that are not fresh are treated as upgrades from 1005
		if(!ApiPreferences.INSTALL_STATE_SET.get() && ApiPreferences.previousAppVersion.get() == 0 && !App.getServices().isFreshInstall()) {
			// Example: an existing install with no recorded version becomes 1005 and is treated as
			// an upgrade from it. The 1001 step is skipped, steps from 1007 on apply, and
			// applyVersionFixes is never reached because 1005 ≥ 600.
			ApiPreferences.previousAppVersion.set(1005);
		}

		// Set on every call, so the 1005 seed can only happen on the first run that reaches this
		// method.
		ApiPreferences.INSTALL_STATE_SET.set(true);
	}



	private static void upgradeToPocket() {
		if(Log2.enabled) Log2.debug("Upgrade", "upgradeToPocket");

		CacheManager.onStartup();
		// If getStore throws CacheException, the cache is pointed at the default storage location.
		// If that also fails, the RuntimeException escapes checkForUpgrade.
		try {
			CacheManager.getStore();
		} catch (CacheException e) {
			try {
				CacheManager.applyVolume(StorageManager.getDefaultLocation(App.getApp().getContext()), false, null);
			} catch (CacheException f) {
				throw new RuntimeException(f);
			}
		}

		// Delete the old database
		App.getApp().getContext().deleteDatabase("ril");
		if(Log2.enabled) Log2.debug("Upgrade", "deleted db ril");

		// Runs after the database deletion, so preferences are reset only once the cache is set up
		// and the old database is gone.
		ApiPreferences.reset();
	}

}
