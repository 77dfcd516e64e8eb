/*
 * Shows a dialog the user can't cancel, offering to change the sync setting. Its positive button
 * asks SyncIntervalHelper to apply a sync choice. The dialog closes only if the helper reports a
 * change, so it stays open when the change is declined. onStart sends the positive button's clicks
 * to the same listener, bypassing AlertDialog's automatic dismissal.
 */
package com.garlelio.sdk.api;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.owen.AgainPro.R;
import com.garlelio.app.settings.SyncIntervalHelper;
import com.garlelio.sdk.util.dialog.BaseDialogFragment;

public class TimerSyncDialog extends BaseDialogFragment {


    public static TimerSyncDialog create() {
        TimerSyncDialog dialog = new TimerSyncDialog();
        dialog.setTitleAndMessageRes(R.string.dg_timer_sync_unsupported_t, R.string.dg_timer_sync_unsupported_m);
        return dialog;
    }

    // Positive button action, also invoked from onStart so the dialog only closes once the change succeeded.
    DialogInterface.OnClickListener syncListener;

    @Override
    protected AlertDialog.Builder configureBuilder(AlertDialog.Builder builder) {
        AlertDialog.Builder b = super.configureBuilder(builder);

        // Made here, and not in a field initializer, so it is ready before onStart looks it up.
        // The callback may arrive after the helper finishes, and dismiss runs only for a true
        // result.
        syncListener = (dialog, which) -> {
            SyncIntervalHelper.applySyncChoice(0, changed -> {
                if (changed) {
                    dismiss(); // just dismiss
                }
            }, getActivity());
        };

        b.setNeutralButton(getString(R.string.ac_change_sync_to_never), (dialog, which) -> {});
        b.setPositiveButton(getString(R.string.ac_change_sync_to_instant), syncListener);

        return b;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment isn't shown as a dialog. There is then no button to
        // rewire.
        AlertDialog dialog = (AlertDialog)getDialog();
        if(dialog == null)
            return;

        // This keeps the alertdialog from auto closing, then you can decide when to dismiss it
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });

    }


    @Override
    protected boolean isCancelableByUser() {
        // Together with the kept-open positive button, this means the dialog leaves only through a
        // button.
        return false;
    }

    @Override
    protected Bundle buildArguments(Bundle args) {
        return args;
    }
}
