/*
 * Shows a non-cancelable progress dialog while the Api fetch runs and blocks touches on the host
 * activity until it ends. tryShow creates one only when a fetch can run; the constructor registers
 * a sync listener and a lifecycle listener. Fetch finish, cancellation or activity destruction
 * each call dismiss, and only the first call takes effect. dismiss restores touches, notifies the
 * callback, then unregisters both listeners in a later message.
 */
package com.garlelio.sdk.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.SyncState;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.view.RainbowProgressCircleView;

/**
 * Shows the user that we're doing some work (fetching data from the server)
 */
public class FetchingDialog {

    private final ActivityHost activity;
    private final Dialog dialog;
    private final RainbowProgressCircleView progressView;
    /**
     * Set by the first dismiss, so later triggers do nothing.
     */
    private boolean finished;
    private final Callback callback;

    private final SyncState.SyncListener progressListener = new SyncState.SyncListenerAdapter() {

        @Override
        public void onProgress(final float progress) {
            // The view update is posted to the UI handler instead of running on the listener's
            // calling thread.
            App.getUiHandler().post(() -> progressView.setProgress(progress));
        }

        @Override
        public void onFetchFinished() {
            dismiss();
        }

        @Override
        public void onCancelled() {
            dismiss();
        }

    };

    private final ActivityHost.ActivityResultListener lifecycleListener = new ActivityHost.ActivityResultListener() {
        @Override
        public void onActivityDestroyed(ActivityHost activity) {
            dismiss();
        }
    };

    /**
     * Returns false without showing anything if no fetch can run or the activity is null or
     * finishing. The new dialog is not returned; its registered listeners keep it reachable.
     */
    public static boolean tryShow(ActivityHost activity, Callback callback) {
        if (!Api.canFetch(false)) return false;
        if (activity != null && !activity.isFinishing()) {
            new FetchingDialog(activity, callback);
            return true;
        }
        return false;
    }

    private FetchingDialog(final ActivityHost activity, Callback callback) {
        dialog = new Dialog(activity, R.style.FetchingDialog);
        this.callback = callback;
        this.activity = activity;

        View content = LayoutInflater.from(activity).inflate(R.layout.view_loading_dialog, null, false);
        TextView messageView = (TextView) content.findViewById(R.id.message_loading);
        progressView = (RainbowProgressCircleView) content.findViewById(R.id.progress_loading);

        messageView.setText(R.string.dg_fetching);
        progressView.setProgressIndeterminate(true);
        // Api progress is divided by 100, so 40 becomes 0.4.
        progressView.setProgress(Api.getFetchProgress() / 100f);
        dialog.setContentView(content);
        dialog.setCancelable(false);
        dialog.getWindow().setDimAmount(0.66f);

        Api.addListener(progressListener);
        activity.addActivityResultListener(lifecycleListener);

        // Block touches on the activity while this is shown
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        dialog.show();

        // Rechecks after the listener is registered, because a fetch that ended earlier would send
        // no finish event to close the dialog.
        if (!Api.canFetch(false)) {
            progressListener.onFetchFinished();
        }
    }

    private void dismiss() {
        if (finished) return;

        finished = true;
        if (dialog.isShowing()) dialog.dismiss();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // The callback may be null.
        if (callback != null) callback.onFinished();

        // Removal is deferred because dismiss can run inside these same listeners' callbacks.
        new Handler().post(() -> {
            Api.removeListener(progressListener);
            activity.removeActivityResultListener(lifecycleListener);
        });
    }

    public interface Callback {

        void onFinished();

    }
}
