/*
 * Error dialog, built on ErrorReportDialog, that closes the current screen. It adds an alert icon
 * and a close-app neutral button, and the user cannot cancel it. When it is dismissed with an
 * activity attached, it marks that activity as closing. With no activity attached, it creates and
 * shows a new copy from the stored report, type, title and message, provided some activity is
 * current.
 */
package com.garlelio.sdk.util.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.ErrorReport;

public class CloseAppErrorDialog extends ErrorReportDialog {

    public static CloseAppErrorDialog newInstance(ErrorReport errorReport, int errorType, String title, String message) {
        CloseAppErrorDialog closeAppErrorDialog = new CloseAppErrorDialog();
        closeAppErrorDialog.setErrorInfo(errorType, errorReport, true);
        closeAppErrorDialog.setTitleAndMessage(title, message);
        return closeAppErrorDialog;
    }

    @Override
    public AlertDialog.Builder configureBuilder(AlertDialog.Builder builder) {
        builder = super.configureBuilder(builder);
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setNeutralButton(getAppString(R.string.ac_close_app), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                });
        return builder;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ActivityHost activity = (ActivityHost) getActivity();
        // With no activity attached, a new copy is shown so the error stays visible; if no
        // activity is current at all, nothing is shown.
        if (activity == null) {
            if (App.getCurrentActivity() != null) {
                newInstance(errorReport, errorType, getArguments().getString("title"), getArguments().getString("message")).show();
            }
        } else {
            activity.setClosing(true);
        }
    }

    @Override
    protected boolean isCancelableByUser() {
        return false;
    }
}
