/*
 * Shows the fetch-error dialog as a singleton with three actions: close the host activity; open
 * help with the stored error report and then close; or start Api.sync again.
 */
package com.garlelio.sdk.api;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.owen.AgainPro.R;
import com.garlelio.app.help.HelpLauncher;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.sdk.util.dialog.BaseDialogFragment;

public class ErrorDialog extends BaseDialogFragment {

    /**
     * Both fields are static, so every instance shares one pending flag and one error, and each
     * newInstance call overwrites the error that the help button uses.
     */
    private static boolean cancelled;
    private static ErrorReport error;

    public static ErrorDialog newInstance(ErrorReport error) {
        ErrorDialog d = new ErrorDialog();
        ErrorDialog.error = error;
        d.setTitleAndMessageRes(R.string.dg_fetch_error_t, R.string.dg_fetch_error_m);
        return d;
    }

    @Override
    public AlertDialog.Builder configureBuilder(AlertDialog.Builder builder) {
        AlertDialog.Builder result = super.configureBuilder(builder);
        result
                .setNegativeButton(getString(R.string.ac_close_app), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity must be an ActivityHost, or the cast fails.
                        ActivityHost host = ((ActivityHost) getActivity());
                        host.close(false);
                    }
                })
                .setNeutralButton(getString(R.string.ac_get_help), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityHost host = ((ActivityHost) getActivity());
                        HelpLauncher.launch(6, error, host);
                        host.close(false);
                    }
                })
                .setPositiveButton(getString(R.string.ac_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry only starts a sync and leaves the activity open.
                        Api.sync();
                    }
                });
        return result;
    }

    @Override
    protected boolean isPending() {
        return cancelled;
    }

    @Override
    protected void setPending(boolean pending) {
        cancelled = pending;
    }

    @Override
    protected boolean isSingleton() {
        return true;
    }
}
