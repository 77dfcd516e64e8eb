/*
 * Holds the list of version-tagged migrations that Upgrade.runUpgrades applies. Each step is an
 * anonymous UpgradeStep with a version code, given raw or built by Version.toVersionCode, plus a
 * notice. runUpgrades sorts the shared static list by version, applies each step above the old
 * code and up to the new code, and ranks their notices to choose between the upgrade screen and
 * the walkthrough. A step either writes into the caller's editor, which is committed once after
 * all steps, or sets preferences directly, which stores them immediately.
 */
package com.garlelio.app.upgrade;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.AppMode;
import com.garlelio.app.gsf.setup.GsfSetup;
import com.garlelio.app.instantreader.InstantReaderActivity;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.prefs.DataStoreEditor;
import com.garlelio.sdk.notification.push.PushRegistration;

import java.util.ArrayList;

/**
 * Steps to apply for upgrades. A step is applied when an upgrade crosses its version,
 * and steps are applied in order of their version.
 *
 * A step's notice decides whether an upgrade screen or the walkthrough is shown afterwards.
 */
class UpgradeSteps {

	/**
	 * Declaration order matches the priority runUpgrades gives these values, but the ranking uses
	 * explicit comparisons, not ordinals.
	 */
	enum UpgradeNotice {
		SILENT,
		UPDATED_SCREEN,
		UPDATED_WALKTHROUGH,
		CUSTOM
	}

	/**
	 * Uses the raw Comparable, so compareTo casts its argument and throws ClassCastException for
	 * anything that is not an UpgradeStep.
	 */
	abstract static class UpgradeStep implements Comparable {

		final int version;
		final UpgradeNotice notice;

		@Override
		public int compareTo(Object o) {
			return compareVersion((UpgradeStep)o);
		}

		/**
		 * Apply the upgrade step. Do not save the changes to the editor given to this step;
		 * the caller saves them once all steps were applied.
		 * @param editor the editor to write changes to
		 * @param userLoggedIn if a user is logged in
		 */
		abstract void apply(DataStoreEditor editor, boolean userLoggedIn);

		/**
		 * Example: (6, 2, 6, 0) → 60206000.
		 */
		protected UpgradeStep(int major, int minor, int patch, int build, UpgradeNotice notice) {
			this(Version.toVersionCode(major, minor, patch, build), notice);
		}

		protected UpgradeStep(int version, UpgradeNotice notice) {
			this.version = version;
			this.notice = notice;
		}

		/**
		 * signum reduces the result to -1, 0 or 1. Subtracting two non-negative codes stays within
		 * the int range.
		 */
		public int compareVersion(UpgradeStep updateStep) {
			return Integer.signum(version - updateStep.version);
		}

		/**
		 * Equality needs both the same runtime class and the same version. Each step below is its
		 * own anonymous class, so distinct steps here are never equal, while compareTo orders them
		 * by version alone.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			UpgradeStep that = (UpgradeStep) o;

			return version == that.version;
		}

		@Override
		public int hashCode() {
			return version;
		}
	}




	/**
	 * Mutable and static. It is sorted in place by runUpgrades, so after the first upgrade its
	 * order follows version rather than declaration.
	 */
	static final ArrayList<UpgradeStep> steps = new ArrayList<>();

	static {

		// Empty SILENT step. Installs seeded with 1005 start above it, so it never applies to
		// them.
		steps.add(new UpgradeStep(1001, UpgradeNotice.SILENT) {
			@Override
			public void apply(DataStoreEditor editor, boolean userLoggedIn) {
			}
		});

		steps.add(new UpgradeStep(1007, UpgradeNotice.SILENT) {
			@Override
			public void apply(DataStoreEditor editor, boolean userLoggedIn) {
				if (userLoggedIn) {
					Api.markPendingFetch();
				}
			}
		});

		steps.add(new UpgradeStep(1021, UpgradeNotice.SILENT) {
			@Override
			public void apply(DataStoreEditor editor, boolean userLoggedIn) {
				// Set directly rather than through the editor, so it is stored even before the
				// caller commits.
				ApiPreferences.V1021_FLAG.set(true);
			}
		});

		// GSF Setup
		steps.add(new UpgradeStep(1023, UpgradeNotice.SILENT) {
			@Override
			public void apply(DataStoreEditor editor, boolean userLoggedIn) {
				GsfSetup.getInstance().setup(userLoggedIn);
			}
		});

		steps.add(new UpgradeStep(6, 0, 3, 26, UpgradeNotice.SILENT) {
			@Override
			public void apply(DataStoreEditor editor, boolean userLoggedIn) {
				if (userLoggedIn) {
					editor.put(ApiPreferences.V6_0_3_FLAG, false);
				}
			}
		});

		// Remove old twitter & avst keys
		steps.add(new UpgradeStep(6, 0, 4, 7, UpgradeNotice.SILENT) {
			@Override
			public void apply(DataStoreEditor editor, boolean userLoggedIn) {
				// This key is removed for every upgrade crossing the step; the two keys below are
				// removed only when a user is logged in.
				editor.remove("twappauthtk", ApiPreferences.PrefScope.USER);

				if (userLoggedIn) {
					editor.remove("avst", ApiPreferences.PrefScope.USER);
					editor.remove("avsts", ApiPreferences.PrefScope.USER);
				}
			}
		});

		// GSF Setup
		steps.add(new UpgradeStep(6, 0, 6, 0, UpgradeNotice.SILENT) {
			@Override
			public void apply(DataStoreEditor editor, boolean userLoggedIn) {
				GsfSetup.getInstance().setup(userLoggedIn);
			}
		});

		steps.add(new UpgradeStep(6, 1, 1, 4, UpgradeNotice.SILENT) {
			@Override
			public void apply(DataStoreEditor editor, boolean userLoggedIn) {
				editor.remove("avsfba", ApiPreferences.PrefScope.USER);
			}
		});

		// Keep the old default article font size for users that never set one
		steps.add(new UpgradeStep(6, 2, 3, 0, UpgradeNotice.SILENT) {
			@Override
			public void apply(DataStoreEditor editor, boolean userLoggedIn) {

				// The contains check keeps a size the user already chose; only a missing value
				// gets the old default.
				if (!DataStore.contains(ApiPreferences.articleFontSize)) {
					ApiPreferences.articleFontSize.set(App.getInteger(R.integer.article_default_font_size_old));
				}
			}
		});

		// The only CUSTOM step. Any upgrade range that includes 60206000 leaves both
		// showUpdatedScreen and SHOW_WALKTHROUGH false.
		steps.add(new UpgradeStep(6, 2, 6, 0, UpgradeNotice.CUSTOM) {
			@Override
			public void apply(DataStoreEditor editor, boolean userLoggedIn) {
				if (userLoggedIn) {
					ApiPreferences.V6_2_6_FLAG.set(true);
				}
			}
		});

		steps.add(new UpgradeStep(6, 3, 3, 9, UpgradeNotice.SILENT) {
			@Override
			public void apply(DataStoreEditor editor, boolean userLoggedIn) {
				if (userLoggedIn) {
					// Re-registers only when a user is logged in and notifications are enabled.
					if (App.getServices().getNotifications().isEnabled()) {
						PushRegistration.flagForReRegister(App.getApp().getContext(), false);
					}
				}
			}
		});

		steps.add(new UpgradeStep(6, 3, 5, 0, UpgradeNotice.SILENT) {
			@Override
			public void apply(DataStoreEditor editor, boolean userLoggedIn) {
				if(userLoggedIn) {
					editor.put(ApiPreferences.DATA_VERSION, "v1");
				}

				// Always written as the inverse of the login state.
				editor.put(ApiPreferences.LOGGED_OUT_DEFAULT, !userLoggedIn);
			}
		});

		steps.add(new UpgradeStep(6, 3, 5, 12, UpgradeNotice.SILENT) {
			@Override
			public void apply(DataStoreEditor editor, boolean userLoggedIn) {
				if(userLoggedIn) {
					editor.put(ApiPreferences.REFRESH_REQUESTED, true);
				}
			}
		});

		// Turn off the "itemTopics" flag
		steps.add(new UpgradeStep(6, 4, 4, 0, UpgradeNotice.SILENT) {
			@Override
			public void apply(DataStoreEditor editor, boolean userLoggedIn) {
				if(userLoggedIn) {
					((ApiPreferences.FlagPref)ApiPreferences.FEATURE_FLAGS.child("itemTopics")).set(false);
				}
			}
		});

		steps.add(new UpgradeStep(6, 4, 8, 0, UpgradeNotice.SILENT) {
			@Override
			public void apply(DataStoreEditor editor, boolean userLoggedIn) {
				if(userLoggedIn) {
					// Writes false only when no value exists, so an existing value is kept.
					if (!DataStore.contains(ApiPreferences.V6_4_8_FLAG)) {
						ApiPreferences.V6_4_8_FLAG.set(false);
					}
				}
			}
		});

		steps.add(new UpgradeStep(6, 4, 6, 25, UpgradeNotice.SILENT) {
			@Override
			public void apply(DataStoreEditor editor, boolean userLoggedIn) {
				ApiPreferences.LEGACY_TOGGLE_VALUE.set(ApiPreferences.LEGACY_TOGGLE.get() ? 1 : 0);
			}
		});

		steps.add(new UpgradeStep(6, 5, 0, 18, UpgradeNotice.SILENT) {
			@Override
			public void apply(DataStoreEditor editor, boolean userLoggedIn) {
				ApiPreferences.V6_5_0_LEVEL.set(2);
			}
		});

		// Match the Instant Reader component state to its preference
		steps.add(new UpgradeStep(6, 5, 3, 11, UpgradeNotice.SILENT) {
			@Override
			void apply(DataStoreEditor editor, boolean userLoggedIn) {
				if (AppMode.isInternal()) {
					// Only in internal mode. The component is enabled or disabled to match the
					// preference, and DONT_KILL_APP asks the package manager not to stop the app
					// process for the change.
					int state = ApiPreferences.INSTANT_READER_ENABLED.get() ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
					App.getApp().getContext().getPackageManager()
							.setComponentEnabledSetting(new ComponentName(App.getApp().getContext(), InstantReaderActivity.class), state, PackageManager.DONT_KILL_APP);
				}
			}
		});

		steps.add(new UpgradeStep(6, 5, 6, 9, UpgradeNotice.SILENT) {
			@Override
			void apply(DataStoreEditor editor, boolean userLoggedIn) {
				if (AppMode.isInternal() && userLoggedIn) {
					ApiPreferences.INTERNAL_DEFAULT.set(1);
				}
			}
		});

		steps.add(new UpgradeStep(6, 6, 1, 1, UpgradeNotice.SILENT) {
			@Override
			void apply(DataStoreEditor editor, boolean userLoggedIn) {
				ApiPreferences.V6_6_1_FLAG.set(userLoggedIn);
			}
		});

		steps.add(new UpgradeStep(6, 7, 0, 0, UpgradeNotice.SILENT) {
			@Override
			void apply(DataStoreEditor editor, boolean userLoggedIn) {
				// Carry the old int asset migration id over as a string
				if(ApiPreferences.assetMigrationIds.get() == null) {
					// When no string ids are stored, the old int key is copied as text; a missing
					// int becomes "0".
					ApiPreferences.assetMigrationIds.set(String.valueOf(DataStore.getIntByKey("assetMigrationId", 0)));
				}

				ApiPreferences.REFRESH_REQUESTED.set(true);

				ApiPreferences.V6_7_0_FLAG.set(userLoggedIn);
			}
		});

		// Empty SILENT body, so it changes neither preferences nor the notice ranking.
		steps.add(new UpgradeStep(6, 7, 10, 1, UpgradeNotice.SILENT) {
			@Override
			void apply(DataStoreEditor editor, boolean userLoggedIn) {

			}
		});
	}

}
