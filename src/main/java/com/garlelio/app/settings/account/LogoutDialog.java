/*
 * Confirmation dialog for logging out, with a positive-button label chosen by the caller.
 * newInstance stores the label resource id in a field and sets the fixed confirm title and
 * message. buildArguments copies the id into the argument bundle, and configureBuilder reads it
 * back from there. configureBuilder then adds a close button and a positive button that calls
 * App.logout with the hosting activity.
 */
package com.garlelio.app.settings.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.dialog.BaseDialogFragment;

/**
 * Asks the user to confirm logging out.
 */
public class LogoutDialog extends BaseDialogFragment {

    /**
     * String resource id for the positive button's text.
     */
    private int labelResId;

    public static LogoutDialog newInstance(int labelResId) {
        LogoutDialog d = new LogoutDialog();
        d.setLabelResId(labelResId);
        d.setTitleAndMessageRes(R.string.dg_confirm_t, R.string.dg_confirm_logout_m);
        return d;
    }

    private void setLabelResId(int labelResId) {
        this.labelResId = labelResId;
    }

    @Override
    protected Bundle buildArguments(Bundle out) {
        // Key must match the one read in configureBuilder.
        out.putInt("label", labelResId);
        return out;
    }

    @Override
    protected AlertDialog.Builder configureBuilder(AlertDialog.Builder b) {
        b = super.configureBuilder(b);
        // Reread under the same "label" key that buildArguments writes, replacing the value set in
        // newInstance.
        labelResId = getArguments().getInt("label");

        // The close button's listener is empty; AlertDialog dismisses the dialog on any button
        // press.
        b.setNeutralButton(getString(R.string.ac_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        }).setPositiveButton(getString(labelResId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getActivity is cast to ActivityHost, so the dialog must be shown from an
                // activity that implements it.
                App.logout((ActivityHost) getActivity());
            }
        });
        return b;
    }
}
