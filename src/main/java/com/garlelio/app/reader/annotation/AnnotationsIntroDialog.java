/*
 * Builds the one-button dialog that introduces highlights: a title followed by a highlighter icon,
 * a message and an illustration layout. Its pending flag is a static field, so one value holds for
 * every instance in the process, and the base dialog fragment reads and writes it through
 * isPending and setPending.
 */
package com.garlelio.app.reader.annotation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.owen.AgainPro.R;
import com.garlelio.sdk.util.dialog.BaseDialogFragment2;

public class AnnotationsIntroDialog extends BaseDialogFragment2 {


    private static boolean introShown;

    public static AnnotationsIntroDialog newInstance() {
        return new AnnotationsIntroDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        SpannableStringBuilder title = new SpannableStringBuilder(getText(R.string.annotations_intro_title));
        // Two spaces are appended and the icon replaces only the last one, leaving a single space
        // between title and icon.
        title.append("  ");
        title.setSpan(new ImageSpan(getContext(), R.drawable.ic_highlighter, 1), title.length() - 1, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        AlertDialog dialog = builder
                .setTitle(title)
                .setMessage(R.string.annotations_intro_message)
                .setView(R.layout.annotations_intro_illustration)
                .setPositiveButton(R.string.ac_got_it, noOpListener)
                .create();
        // setupDialog gets the cancelable setting from this fragment along with the built dialog.
        setupDialog(this, dialog, isCancelable());
        return dialog;
    }

    /**
     * The listener does nothing; pressing the button only closes the dialog.
     */
    private static final DialogInterface.OnClickListener noOpListener = (_dialog, _which) -> {};

    @Override
    protected boolean isPending() {
        return introShown;
    }

    @Override
    protected void setPending(boolean pending) {
        introShown = pending;
    }
}
