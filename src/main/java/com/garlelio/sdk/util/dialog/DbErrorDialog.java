/*
 * Database error variant of the close-app dialog, with a fixed title, a fixed message and error
 * type 2. Its own static pending flag, together with isSingleton returning true, drops a second
 * show while one is pending.
 */
package com.garlelio.sdk.util.dialog;

import com.owen.AgainPro.R;
import com.garlelio.sdk.util.ErrorReport;

public class DbErrorDialog extends CloseAppErrorDialog {

    private static boolean pending;

    public static DbErrorDialog newInstance(ErrorReport errorReport) {
        DbErrorDialog errorDialog = new DbErrorDialog();
        errorDialog.setErrorInfo(2, errorReport, true);
        errorDialog.setTitleAndMessageRes(R.string.dg_db_error_t, R.string.dg_db_error_m);
        return errorDialog;
    }

    @Override
    protected boolean isPending() {
        return pending;
    }

    @Override
    protected void setPending(boolean pending) {
        DbErrorDialog.pending = pending;
    }

    @Override
    protected boolean isSingleton() {
        return true;
    }
}
