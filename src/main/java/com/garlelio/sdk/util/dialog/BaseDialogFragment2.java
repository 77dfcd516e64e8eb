/*
 * Shared show and content logic for dialog fragments. showIn marks the dialog pending and launches
 * it through FragmentLauncher. When no activity is given, or the given one is finishing, it falls
 * back to the app's current activity on the UI thread. notifyListener clears the pending flag.
 * Subclasses decide where the flag is stored, and a singleton subclass uses it to skip a second
 * show while one is pending. Title and message travel in the arguments bundle under "title" and
 * "message".
 */
package com.garlelio.sdk.util.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garlelio.app.App;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.fragment.FragmentLauncher;

public abstract class BaseDialogFragment2 extends BaseDialogFragment3 {

    public void show() {
        showIn((FragmentActivity) null);
    }

    public void showIn(FragmentActivity activity) {
        // Singleton dialogs that are already pending are dropped; other dialogs are shown every
        // time.
        if (isSingleton() && isPending()) return;

        if (activity == null || activity.isFinishing()) {
            final ActivityHost current = App.getCurrentActivity();
            // With no current activity the dialog is not shown, and the pending flag is left
            // unchanged.
            if (current == null) return;
            App.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Set inside the posted runnable, so the flag turns true only when the launch
                    // actually runs.
                    setPending(true);
                    FragmentLauncher.launch(BaseDialogFragment2.this, current, getOrientationMode(), false);
                }
            });
        } else {
            setPending(true);
            FragmentLauncher.launch(this, activity, getOrientationMode(), false);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here too, so a fragment that is recreated from saved state counts as pending again.
        setPending(true);
        // True only when restoring from saved state; if that state's "stateShouldPersist" is
        // false, the dialog is made uncancelable and dismissed at once.
        cancelable = savedInstanceState != null;
        if (cancelable) {
            shouldPersist = savedInstanceState.getBoolean("stateShouldPersist");
            if (!shouldPersist) {
                setCancelable(false);
                dismiss();
            }
        }
    }

    // ---------------------------------------------------
    // Content
    // ---------------------------------------------------

    protected void setTitleAndMessageRes(int titleRes, int messageRes) {
        setTitleAndMessage(App.getStringResource(titleRes), App.getStringResource(messageRes));
    }

    protected void setTitleRes(int titleRes, String message) {
        setTitleAndMessage(App.getStringResource(titleRes), message);
    }

    public void setMessageRes(String title, int messageRes) {
        setTitleAndMessage(title, App.getStringResource(messageRes));
    }


    public void setTitleAndMessage(String title, String message) {
        Bundle args = new Bundle();
        if (title != null) args.putString("title", title);
        if (message != null) args.putString("message", message);
        // Replaces any earlier arguments; buildArguments lets subclasses add to or swap the bundle
        // before it is set.
        setArguments(buildArguments(args));
    }

    @Override
    protected void notifyListener(boolean okIfPossible) {
        super.notifyListener(okIfPossible);
        // Cleared after the parent has notified, so a singleton dialog can be shown again.
        setPending(false);
    }

    // ---------------------------------------------------
    // Overrides
    // ---------------------------------------------------

    /** How the dialog is shown: as a dialog over the current screen. */
    protected FragmentLauncher.PresentationMode getOrientationMode() {
        return FragmentLauncher.PresentationMode.DIALOG;
    }

    protected boolean isSingleton() {
        return false;
    }

    protected abstract  boolean isPending();

    /**
     * Subclasses return false to stop the user from cancelling.
     */
    protected boolean isCancelableByUser() {
        return true;
    }

    protected abstract void setPending(boolean pending);

    protected Bundle buildArguments(Bundle args) {
        return args;
    }
}
