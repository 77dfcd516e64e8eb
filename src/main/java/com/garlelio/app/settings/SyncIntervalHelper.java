/*
 * Applies a sync choice from settings and reports through the callback whether it was applied.
 * Value 0 means push-based sync: it needs a push provider and a network connection, and it is
 * saved only after registration succeeds, with a blocking progress dialog shown meanwhile. Any
 * other value goes straight to BackgroundSyncManager, unless it is a timed sync while the app
 * blocks sync changes. Each branch in this method shows an error dialog and reports false on
 * failure; the push branch reports from the registration result.
 */
package com.garlelio.app.settings;

import android.content.Context;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.notification.push.PushProvider;
import com.garlelio.sdk.notification.push.PushRegistration;
import com.garlelio.sdk.util.dialog.BaseDialogFragment;
import com.garlelio.sdk.util.dialog.ProgressDialogFragment;
import com.garlelio.sdk.util.service.BackgroundSyncManager;
import com.garlelio.util.json.Callback;

public class SyncIntervalHelper {

	public static void applySyncChoice(int value, final Callback callback, final Context context) {
		PushProvider push = PushRegistration.getProvider();
		final BackgroundSyncManager syncUtility = App.getApp().getBackgroundSync();
		// 0 selects push based sync, which needs a push registration first
		if (value == 0) {
			if (push == null) {
				BaseDialogFragment.newInstance(R.string.dg_c2dm_unsupported_t, R.string.dg_c2dm_unsupported_m).show();
				callback.onComplete(false);
			} else {
				if (App.isOnline()) {
					final ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(R.string.dg_c2dm_registering, false);
					dialog.show();
					// Not dismissible, so the dialog stays up until registration reports a result.
					dialog.setDismissible(false);
					push.register(context, new PushProvider.RegisterCallback() {
						@Override
						public void onResult(boolean success, String message) {
							if (!success) {
								if (message != null) {
									BaseDialogFragment.newInstance(R.string.dg_c2dm_failed_t, message).show();
								} else {
									BaseDialogFragment.newInstance(R.string.dg_c2dm_failed_t, R.string.dg_c2dm_failed_general_m).show();
								}
								callback.onComplete(false);
							} else {
								// The push setting is saved only after registration has succeeded.
								syncUtility.setSyncSetting(context, 0, UiTrigger.SETTINGS);
								callback.onComplete(true);
							}
							// The dismissal is posted to the UI thread on success and on failure
							// alike, so the dialog never outlives the attempt.
							App.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismissSafely();
								}
							});
						}
					}, UiTrigger.SETTINGS);
				} else {
					BaseDialogFragment.newInstance(R.string.dg_c2dm_failed_t, R.string.dg_c2dm_not_connected_m).show();
					callback.onComplete(false);
				}
			}
		} else {
			// Blocking applies only to timed values; other non-zero values are saved even while
			// changes are blocked.
			if (syncUtility.isTimedSync(value) && App.getApp().isSyncChangeBlocked()) {
				BaseDialogFragment.newInstance(R.string.dg_timer_sync_no_change_t, R.string.dg_timer_sync_no_change_m).show();
				callback.onComplete(false);
			} else {
				syncUtility.setSyncSetting(context, value, UiTrigger.SETTINGS);
				callback.onComplete(true);
			}
		}
	}
	
}
