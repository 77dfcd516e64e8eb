/*
 * Wires the crash and update managers into the app. start registers crash reporting once, for
 * builds that are not dev, with a listener that supplies the logged-in user's email. attach
 * registers for update checks while an activity is resumed and unregisters on pause. A found
 * update is kept in static fields and shown as a dialog once per discovery, and the Update button
 * opens the update screen with the stored data.
 */
package com.garlelio.sdk.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garlelio.app.App;
import com.garlelio.app.AppMode;
import com.garlelio.app.ToastUtil;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.ActivityHost;

import java.util.HashSet;
import java.util.Set;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.ExceptionHandler;
import net.hockeyapp.android.UpdateManager;
import net.hockeyapp.android.UpdateManagerListener;

import org.json.JSONArray;

public class UpdateChecker {

    public interface UpdateListener {
        void onShowUpdate();
    }

    /**
     * Update checks and dialogs are limited to team beta builds.
     */
    private static final boolean enabled = AppMode.isTeamBeta();

    /**
     * True for every build that is not dev; start relies on this.
     */
    public static final boolean notProduction = !AppMode.isDev();

    private static boolean started;
    private static boolean hasUpdate;
    private static boolean alertShown;
    private static JSONArray updateInfo;
    private static String updateUrl;

    /**
     * App id used with the update and crash services.
     */
    private static String getAppSecret() {
        return App.getBuildInfo().getHockeyAppId();
    }

    public static void attach(final ActivityHost activity) {
        if (!enabled) {
            return;
        }

        activity.addActivityResultListener(new ActivityHost.ActivityResultListener() {
            @Override
            public void onActivityResumed(ActivityHost host) {
                // A known update is re-shown without force, so it appears only if no dialog has
                // been shown since it was found.
                if (hasUpdate) showUpdateDialog(false);
                else UpdateManager.register(host, getAppSecret(), new UpdateManagerListener() {
                    @Override
                    public void onUpdateAvailable(JSONArray array, String url) {
                        super.onUpdateAvailable(array, url);
                        updateInfo = array;
                        updateUrl = url;
                        hasUpdate = true;
                        // alertShown is reset so the forced dialog below counts as the first
                        // showing of this update.
                        alertShown = false;
                        showUpdateDialog(true);
                    }
                }, false);
            }

            @Override
            public void onActivityPaused(ActivityHost host) {
                UpdateManager.unregister();
            }
        });
    }

    private static CrashManagerListener updateListener;

    private static CrashManagerListener getListener() {
        if (updateListener == null) {
            updateListener = new CrashManagerListener() {
                @Override
                public String getContact() {
                    // Logged-out users or blank emails give an empty contact string instead of
                    // null.
                    String email = UserSession.isLoggedIn() ? UserSession.getEmail() : null;
                    if (!org.apache.commons.lang3.StringUtils.isBlank(email)) {
                        return email;
                    }
                    return "";
                }

                @Override
                public boolean shouldAutoUploadCrashes() {
                    return true;
                }
            };
        }

        return updateListener;
    }

    public static void start(Context context) {
        // started makes later calls no-ops, so registration happens at most once per process.
        if (started || !notProduction) return;
        started = true;
        CrashManager.register(context, getAppSecret(), getListener());
    }

    public static void reportCrash(Throwable crash) {
        ExceptionHandler.saveException(crash, Thread.currentThread(), getListener());
    }

    private static final Set<UpdateListener> listeners = new HashSet<>();

    public static void showUpdateDialog(boolean force) {
        // Listeners are told before the enabled and already-shown checks, so they hear about every
        // call, even when no dialog appears.
        for (UpdateListener l : listeners) {
            l.onShowUpdate();
        }

        if (!enabled || (!force && alertShown)) return;

        final Activity activity = App.getApp().getActivityTracker().getCurrentActivity();
        // With no current activity, alertShown stays false, so the next resume shows the dialog.
        if (activity != null) {
            alertShown = true;
            new AlertDialog.Builder(activity).
                setTitle("Pocket Alpha").
                setMessage("There is a newer build available. " +
                            "Please download it to ensure you are testing on the latest version. Thanks").
                setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Clearing hasUpdate makes the next resume register for a fresh check
                        // instead of re-showing this dialog.
                        hasUpdate = false;
                        openUpdateActivity(activity);
                    }
                }).
                setNegativeButton("Shoo", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ToastUtil.show("Please make sure you update before reporting issues.");
                    }
                }).
                show();
        }
    }

    public static void openUpdateActivity(Activity activity) {
        Intent intent = new Intent();
        // Starts the library's update activity by class name, passing the update JSON and download
        // URL stored by onUpdateAvailable.
        activity.startActivity(
                intent.setComponent(new ComponentName(activity.getPackageName(), "net.hockeyapp.android.UpdateActivity"))
                        .putExtra("json", updateInfo.toString())
                        .putExtra("url", updateUrl)
        );
    }

    public static boolean isUpdateAvailable() {
        return enabled && hasUpdate;
    }
}
