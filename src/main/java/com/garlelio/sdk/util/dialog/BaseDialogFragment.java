/*
 * Concrete alert dialog whose factories store the title and message in the arguments bundle.
 * onCreateDialog reads them back to build an AlertDialog with an OK neutral button, and subclasses
 * can add to that through configureBuilder. The pending flag is static, so every instance of this
 * class shares it, while subclasses that override the accessors keep their own flag.
 */
package com.garlelio.sdk.util.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.owen.AgainPro.R;

public class BaseDialogFragment extends BaseDialogFragment2 {

    /**
     * One flag for all BaseDialogFragment instances, read by the singleton check in showIn.
     */
    private static boolean pending;

    public static BaseDialogFragment newInstance(int titleRes, int messageRes) {
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setTitleAndMessageRes(titleRes, messageRes);
        return dialog;
    }

    public static BaseDialogFragment newInstance(int titleRes, String message) {
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setTitleRes(titleRes, message);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keys match those written by setTitleAndMessage; a key left out there reads as null here,
        // and that part is skipped.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (title != null) builder.setTitle(title);
        if (message != null) builder.setMessage(message);
        configureBuilder(builder);

        AlertDialog dialog = builder.create();
        // Passes whether the user may cancel; subclasses turn this off through isCancelableByUser.
        setupDialog(this, dialog, isCancelableByUser());
        return dialog;
    }

    protected AlertDialog.Builder configureBuilder(AlertDialog.Builder builder) {
        // The click handler is empty, so pressing OK only lets the dialog close.
        builder.setNeutralButton(getAppString(R.string.ac_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        return builder;
    }

    @Override
    protected boolean isPending() {
        return pending;
    }

    @Override
    protected void setPending(boolean pending) {
        BaseDialogFragment.pending = pending;
    }

    @Override
    protected Bundle buildArguments(Bundle args) {
        return args;
    }
}
