package com.garlelio.sdk.util.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import com.garlelio.app.App;

/**
 * Base dialog fragment that notifies a listener when it is dismissed or cancelled.
 */
public abstract class BaseDialogFragment3 extends DialogFragment {

    /**
     * onCancelled may be reported on every cancel, but onDismissed is reported at most once per
     * instance.
     */
    public interface DismissListener {
        void onDismissed(BaseDialogFragment3 dialog);
        void onCancelled(BaseDialogFragment3 dialog);
    }


    private DismissListener dismissListener;
    /**
     * Never reset, so a later onDismiss, onDetach() or dismiss() call on the same instance does not report
     * onDismissed again, even after setDismissListener swaps the listener.
     */
    private boolean listenerNotified = false;

    protected boolean cancelable = false;
    protected boolean shouldPersist = true;

    public void setShouldPersist(boolean shouldPersist) {
        this.shouldPersist = shouldPersist;
    }

    protected static Dialog setupDialog(DialogFragment dialogFragment, Dialog dialog, boolean cancelable) {

        if (!cancelable) {
            // if not cancelable, block the "Search" key
            dialogFragment.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener () {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes only the Search key; every other key, Back included,
                    // is left unhandled here.
                    return keyCode == KeyEvent.KEYCODE_SEARCH;
                }
            });
        } else {
            dialog.setCanceledOnTouchOutside(true);
        }

        return dialog;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // shouldPersist is saved under the key "stateShouldPersist".
        outState.putBoolean("stateShouldPersist", shouldPersist);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        notifyListener(false);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyListener(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        notifyListener(false);
    }

    /**
     * true reports a cancel every time; false reports a dismissal only on its first call. With no
     * listener set, nothing happens, and the once-only flag stays unset.
     */
    protected void notifyListener(boolean addedToBackStack) {
        if (dismissListener != null) {
            if (addedToBackStack) {
                dismissListener.onCancelled(this);
            }
            // might be called from a few different sources
            else if (!listenerNotified) {
                listenerNotified = true;
                dismissListener.onDismissed(this);
            }
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Passes a null dialog to onDismiss, so the listener still gets the once-only onDismissed.
     */
    @Override
    public void dismiss() {
        if (getDialog() != null && !isRemoving()) {
            // dialog still present: report the dismissal through onDismiss
            onDismiss(null);
        }

    }

    /**
     * Convenience method for getting app-object string resources.
     */
    public String getAppString(int stringId) {
        return App.getStringResource(stringId);
    }

}
