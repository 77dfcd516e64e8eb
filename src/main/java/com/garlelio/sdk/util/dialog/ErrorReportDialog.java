/*
 * Shows an error alert carrying an ErrorReport, with an optional "Get help" button that hands the
 * error type and report to HelpLauncher. The newInstance factories fill the fields and title, and
 * buildArguments copies errorType, errorReport and showGetHelp into the argument Bundle. When the
 * system recreates the fragment with empty fields, configureBuilder reads them back from that
 * Bundle before the buttons are set up. Without the help button, a long press on the neutral
 * button asks whether to report the error instead. The dismissed flag records any way the dialog
 * went away.
 */
package com.garlelio.sdk.util.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.owen.AgainPro.R;
import com.garlelio.app.AppMode;
import com.garlelio.app.help.HelpLauncher;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.util.android.BundleArgs;

public class ErrorReportDialog extends BaseDialogFragment {

    protected int errorType;
    protected ErrorReport errorReport;
    private boolean showGetHelp;

    public static ErrorReportDialog newInstance(int errorType, int titleRes, String message, boolean showGetHelp, ErrorReport errorReport) {
        ErrorReportDialog dialog = new ErrorReportDialog();
        dialog.setErrorInfo(errorType, errorReport, showGetHelp);
        dialog.setTitleRes(titleRes, message);
        return dialog;
    }

    /**
     * Shows the help button and picks the title from errorType: 1 and 6 use the sync error title,
     * 3 the login error title, and every other value the generic error title.
     */
    public static ErrorReportDialog newInstance(int errorType, ErrorReport errorReport) {
        ErrorReportDialog dialog = new ErrorReportDialog();
        dialog.setErrorInfo(errorType, errorReport, true);
        // Uses getMessageOrEmpty, so errorReport must not be null here.
        String message = errorReport.getMessageOrEmpty();
        switch (errorType) {
            case 1:
            case 6:
                dialog.setTitleRes(R.string.dg_sync_error_t, message);
                break;
            case 3:
                dialog.setTitleRes(R.string.dg_login_error_t, message);
                break;
            default:
                dialog.setTitleRes(R.string.dg_error_t, message);
                break;
        }
        return dialog;
    }

    @Override
    protected Bundle buildArguments(Bundle arguments) {
        // Written into arguments so the values outlive fragment recreation, when only the Bundle
        // is kept.
        arguments.putParcelable("errorReport", errorReport);
        arguments.putInt("errorType", errorType);
        arguments.putBoolean("showGetHelp", showGetHelp);
        return arguments;
    }

    protected void setErrorInfo(int errorType, ErrorReport errorReport, boolean showGetHelp) {
        this.errorType = errorType;
        this.errorReport = errorReport;
        this.showGetHelp = showGetHelp;
    }

    @Override
    public AlertDialog.Builder configureBuilder(AlertDialog.Builder builder) {
        builder = super.configureBuilder(builder);
        // A null report marks a fragment rebuilt from arguments; all three values are restored
        // together, so showGetHelp is only re-read in that case.
        if (errorReport == null) {
            setErrorInfo(getArguments().getInt("errorType"), BundleArgs.getParcelable(getArguments(), "errorReport", ErrorReport.class), getArguments().getBoolean("showGetHelp"));
        }
        if (showGetHelp) {
            builder.setNegativeButton(getAppString(R.string.ac_get_help), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // errorType and errorReport are read when clicked, so they reflect the
                    // restored values.
                    HelpLauncher.launch(errorType, errorReport, (ActivityHost) getActivity());
                }
            });
        }
        return builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        if (!showGetHelp) {
            // Captured before dismissal because the confirm callback below runs after this
            // fragment has been dismissed, when getActivity() can return null.
            final ActivityHost activity = (ActivityHost) getActivity();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface shownDialog) {
                    // Looked up in the show listener because the dialog's buttons exist only once
                    // it is shown.
                    View btnNeutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    if (btnNeutral != null) {
                        btnNeutral.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // The confirm dialog is built while the fragment is still
                                // attached; the original dialog is closed right after, leaving
                                // only the confirm question on screen.
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(R.string.dg_report_error_m)
                                        .setNegativeButton(R.string.ac_no, null)
                                        .setPositiveButton(R.string.ac_yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface confirmDialog, int which) {
                                                HelpLauncher.launch(errorType, errorReport, activity);
                                            }
                                        })
                                        .show();
                                dialog.dismiss();
                                return true;
                            }
                        });
                    } else {
                        // In beta app modes a missing neutral button throws a
                        // NullPointerException; in other modes it is ignored.
                        if (AppMode.isAnyBeta()) throw new NullPointerException();
                    }
                }
            });
        }

        return dialog;
    }

    /**
     * Set on dismiss, cancel or detach, and never reset.
     */
    private boolean dismissed;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissed = true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismissed = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dismissed = true;
    }

    public boolean isDismissed() {
        return dismissed;
    }
}
