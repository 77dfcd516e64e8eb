/*
 * A DialogFragment asking the user for one line of text: configureBuilder builds an alert with
 * title, message, a text field, a confirm button and a cancel button. Title, message and the
 * confirm label come from the argument Bundle, with the label put there by buildArguments from the
 * value given to setPositiveLabel. Subclasses override onConfirm and read input, which holds the
 * field created in configureBuilder.
 */
package com.garlelio.sdk.util.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.owen.AgainPro.R;

public class PromptDialogFragment extends BaseDialogFragment {

    protected EditText input;
    private String positiveLabel;

    @Override
    protected Bundle buildArguments(Bundle b) {
        b.putString("actionLabel", positiveLabel);
        return super.buildArguments(b);
    }

    /**
     * Only the copy written by buildArguments is read, so the label must be set before the
     * arguments are built.
     */
    public void setPositiveLabel(String positiveLabel) {
        this.positiveLabel = positiveLabel;
    }

    @Override
    public AlertDialog.Builder configureBuilder(AlertDialog.Builder builder) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(getArguments().getString("actionLabel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm();
                    }
                })
                .setNegativeButton(R.string.ac_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });

        View inputView = LayoutInflater.from(getActivity()).inflate(R.layout.prompt_dialog, null);
        // input is null until configureBuilder has run and is replaced with a fresh view each time
        // it runs.
        input = (EditText) inputView.findViewById(R.id.field);
        builder.setView(inputView);

        return builder;
    }

    /**
     * Does nothing by default, so a plain instance just closes on confirm.
     */
    protected void onConfirm() {}
}
