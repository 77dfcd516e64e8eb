/*
 * Wraps one GoogleApiClient and turns its connection events into GoogleClientListener calls. It
 * adds a runtime permission check and, when an activity is bound, recovery of connection failures
 * with the user. connectWithActivity replaces the listener, binds the activity on first use, and
 * either reports at once if already connected or starts a connection. The build-time callbacks
 * then route success through onPermissionsChecked, and failure through handleConnectionFailure or
 * an error with no type. Recovery returns through onActivityResult under RESOLVE_CODE, which
 * reconnects on OK or reports RECOVERY_CANCEL. Only one activity can be bound to an instance, and
 * the single listener field means only the latest caller receives events.
 */
package com.garlelio.app.auth.signin.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.PermissionHelper;

public class GoogleClient {
    private final String[] permissions;
    private final GoogleApiClient apiClient;
    /**
     * True while a resolution activity is open, so further failures are ignored until a
     * RESOLVE_CODE result or a failed launch clears it.
     */
    private boolean resolving;
    private GoogleClientListener listener;
    /**
     * Records whether the current listener came with an activity. Without one, failures and
     * missing permissions are reported as errors instead of prompting.
     */
    private boolean hasActivity;
    private static final int RESOLVE_CODE = 763;
    private ActivityHost activity;
    private PermissionHelper permissionRequester;

    public enum ErrorType {
        PERMISSIONS_DENIED,
        RETRYABLE,
        PROMPTED, //An update dialog was shown.
        RECOVERY_CANCEL, //User cancelled the flow to fix the error.
        FATAL //Play services missing, invalid, misconfigured or unlicensed.
    }

    /**
     * Convenience base that ignores the start and permission-request events, leaving onConnected
     * and onError to implement.
     */
    public static abstract class SimpleGoogleCallback implements GoogleClientListener {

        @Override
        public void onStarted() {
        }

        @Override
        public void onPermissionsRequested() {
        }
    }

    public interface GoogleClientListener {
        void onStarted();

        void onConnected(GoogleApiClient googleApiClient);

        void onError(ErrorType errorType);

        void onPermissionsRequested();
    }


    /**
     * Both callbacks read the listener and hasActivity fields when the event fires, so they serve
     * whichever caller connected most recently.
     */
    public GoogleClient(GoogleApiClient.Builder googleApiClientBuilder, String... permissions) {
        this.permissions = permissions;
        apiClient = googleApiClientBuilder
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // Events are dropped while no listener is set.
                        if (listener != null) {
                            onPermissionsChecked(listener, hasActivity);
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        if (listener!= null && hasActivity) {
                            handleConnectionFailure(listener, connectionResult);
                        } else if (listener != null){
                            // Without an activity nothing can be resolved, so the failure is
                            // reported with a null error type.
                            listener.onError(null);
                        }
                    }
                }).build();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public void connect(GoogleClientListener listener) {
        connectWithActivity(null, listener);
    }

    /**
     * Example: binding A and then A again returns at once, but binding A and then B throws, so one
     * GoogleClient cannot serve two activities.
     */
    private void bindActivity(ActivityHost activity) {
        if (this.activity != null) {
            if(activity != this.activity) {
                throw new RuntimeException("reuse not allowed");
            }
            return;
        }
        this.activity = activity;
        // The permission callback rechecks with hasActivity false, so a denied request ends in
        // PERMISSIONS_DENIED instead of prompting again.
        permissionRequester = new PermissionHelper(activity, 8, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionResult(boolean wasGranted, String[] permissions, int[] results) {
                if (listener == null) {
                    return;
                }
                onPermissionsChecked(listener, false);
            }
        }, permissions);
        // Added once, when the activity is bound. It forwards each result to onActivityResult,
        // which filters by request code.
        this.activity.addActivityResultListener(new ActivityHost.ActivityResultListener() {
            @Override
            public void onActivityResult(ActivityHost caller, int requestCode, int resultCode, Intent data) {
                if (listener == null) {
                    return;
                }
                GoogleClient.this.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public void connectWithActivity(ActivityHost activity, GoogleClientListener listener) {
        if (activity != null) {
            bindActivity(activity);
        }
        // resetState drops the previous listener before the new one is set. hasActivity then
        // depends on whether an activity was passed in this call, not on the one already bound.
        resetState();
        this.listener = listener;
        hasActivity = activity != null;
        // If already connected, the permission check runs synchronously and may call the listener
        // before this method returns.
        if (apiClient.isConnected()) {
            onPermissionsChecked(listener, hasActivity);
        } else if (!apiClient.isConnecting()) {
            //Don't call connect if we're already connecting.
            apiClient.connect();
        }
    }

    private void resetState() {
        listener = null;
        hasActivity = false;
    }

    private void handleConnectionFailure(GoogleClientListener listener, ConnectionResult result) {
        // A failure that arrives while a resolution is open is ignored entirely, with no error
        // sent to the listener.
        if (resolving) {
            return;
        }
        resolving = true;
        if (result.hasResolution()) {
            listener.onStarted();
            try {
                // On a successful launch the method returns here, and the outcome arrives in
                // onActivityResult under RESOLVE_CODE.
                result.startResolutionForResult(activity, RESOLVE_CODE);
                return;
            } catch (IntentSender.SendIntentException e) {
                try {
                    resolving = false;
                    throw e;
                } catch (IntentSender.SendIntentException e1) {
                    Log2.logException(e1);
                }
                // If the launch fails, the exception is logged and control falls through to the
                // error switch, so the listener still hears an error.
                resolving = false;
            }
        } else {
            // No resolution is under way: the error reported below ends this attempt.
            resolving = false;
            // A disabled service or an outdated version gets a dialog, preceded by onStarted. Any
            // other unresolvable code goes straight to the error switch.
            if (result.getErrorCode() == ConnectionResult.SERVICE_DISABLED) {
                listener.onStarted();
                GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity,
                        RESOLVE_CODE).show();
            } else if (result.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                listener.onStarted();
                new AlertDialog.Builder(activity).setMessage(R.string.login_play_services_requires_update)
                        .setNeutralButton(R.string.ac_cancel, null)
                        .setPositiveButton(R.string.ac_update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                App.openUrl(activity, "https://play.google.com/store/apps/details?id=com.google.android.gms");
                            }
                        })
                        .show();
                // The update prompt reports PROMPTED, and the switch below then reports a second
                // error, RETRYABLE for this code.
                listener.onError(ErrorType.PROMPTED);
            }
        }
        // The four listed codes give FATAL. Any other code gives RETRYABLE, including after a
        // dialog or a failed resolution launch above.
        switch (result.getErrorCode()) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_INVALID:
            case ConnectionResult.DEVELOPER_ERROR:
            case ConnectionResult.LICENSE_CHECK_FAILED:
                listener.onError(ErrorType.FATAL);
                break;
            default:
                listener.onError(ErrorType.RETRYABLE);
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESOLVE_CODE:
                // resolving is cleared before the listener check, so a later failure can start a
                // new resolution even when no one is listening.
                resolving = false;
                if (listener == null) {
                    return;
                }
                // RESULT_OK reconnects, and the listener hears the outcome again through the
                // build-time callbacks. Other result codes are ignored.
                if (resultCode == Activity.RESULT_CANCELED) {
                    listener.onError(ErrorType.RECOVERY_CANCEL);
                } else if (resultCode == Activity.RESULT_OK) {
                    apiClient.connect();
                }
                break;
        }
    }

    protected void onPermissionsChecked(final GoogleClientListener listener, boolean hasActivity) {
        // Permissions are checked against the application context, so the check works without a
        // bound activity.
        if (PermissionHelper.hasPermissions(App.getApp().getContext(), permissions)) {
            listener.onConnected(apiClient);
        } else if (hasActivity && permissionRequester != null) {
            permissionRequester.request();
            // The result comes later through the helper callback.
            listener.onPermissionsRequested();
        } else {
            listener.onError(ErrorType.PERMISSIONS_DENIED);
        }
    }

    public void disconnect() {
        apiClient.disconnect();
    }


}
