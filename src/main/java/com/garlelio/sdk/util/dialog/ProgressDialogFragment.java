/*
 * A DialogFragment showing an indeterminate ProgressDialog with a message and a cancelable flag.
 * The factories set the flag and message, buildArguments puts "cancelable" into the argument
 * Bundle, and onCreateDialog reads both values back from the arguments. dismissSafely and
 * onDismiss set dismissed, which callers poll through isDismissed. The pending flag returned by
 * isPending and set by setPending is static, so it is shared by every instance of this class.
 */
package com.garlelio.sdk.util.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.owen.AgainPro.R;

public class ProgressDialogFragment extends BaseDialogFragment2 {

    private boolean dismissed;

    private boolean cancelable2;
    private static boolean pending;

    /**
     * Code 1 and 2 give non-cancelable dialogs with fixed messages; any other code gives a
     * cancelable dialog with message id 0.
     */
    public static ProgressDialogFragment forCode(int code) {
        switch (code) {
            case 1:
                return newInstance(R.string.dg_clearing_cache, false);
            case 2:
                return newInstance(R.string.dg_changing_data_location, false);
            default:
                return newInstance(0, true);
        }
    }

    public static ProgressDialogFragment newInstance(int messageRes, boolean cancelable) {
        return newInstance(messageRes, null, cancelable);
    }

    public static ProgressDialogFragment newInstance(int titleRes, String message, boolean cancelable) {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        dialog.cancelable2 = cancelable;
        dialog.setMessageRes(null, titleRes);
        return dialog;
    }

    public static ProgressDialogFragment newInstance(String message, String title, boolean cancelable) {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        dialog.cancelable2 = cancelable;
        dialog.setTitleAndMessage(null, message);
        return dialog;
    }

    @Override
    protected Bundle buildArguments(Bundle args) {
        // Stored in arguments so the flag survives recreation; onCreateDialog reads only this
        // copy, not the field.
        args.putBoolean("cancelable", cancelable2);
        return super.buildArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");
        boolean cancelable = getArguments().getBoolean("cancelable");

        ProgressDialog dialog = new ProgressDialog(getActivity());

        dialog.setMessage(message);
        dialog.setIndeterminate(true);

        setupDialog(this, dialog, cancelable);
        return dialog;
    }

    /** Whether the user may close the dialog, with back or a tap outside. */
    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
    }

    /** Closes the dialog if it is showing, also after the activity saved its state. */
    public void dismissSafely() {
        // isAdded() avoids dismissing a fragment that was never attached; dismissed is set either
        // way, so isDismissed() turns true even if nothing was shown.
        if (isAdded()) dismissAllowingStateLoss();
        dismissed = true;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissed = true;
    }

    @Override
    protected boolean isPending() {
        return pending;
    }

    @Override
    protected void setPending(boolean pending) {
        ProgressDialogFragment.pending = pending;
    }
}
