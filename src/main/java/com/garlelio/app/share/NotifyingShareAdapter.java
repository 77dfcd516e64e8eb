/*
 * Recipient adapter that reports each data change to one optional listener, which is given at
 * construction.
 */
package com.garlelio.app.share;

import android.content.Context;

/**
 * Adapter with a listener hooked up to the notifyDataSetChanged method.
 */
public class NotifyingShareAdapter extends com.contacts.adapter.RecipientAdapter {

    private Listener listener;

    public NotifyingShareAdapter(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * The listener runs after the base call, so it sees the refreshed data; a null listener is
     * skipped.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (listener != null) listener.onAdapterChanged(this);
    }

    public interface Listener {
        void onAdapterChanged(NotifyingShareAdapter adapter);
    }
}
