package com.garlelio.app.settings.view.preferences;

import android.content.Context;
import android.view.View;

import com.garlelio.sdk.util.BaseFragment;

/**
 * A row of a settings list. View types: 0 section header, 1 action, 2 switch, 3 choice, 4 custom.
 */
public abstract class Preference implements View.OnClickListener, View.OnLongClickListener {

    protected final BaseFragment fragment;

    public Preference(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public abstract PreferenceView createView(Context context);

    public abstract void bindView(PreferenceView view);

    /**
     * One of the view types 0 to 4 listed above.
     */
    public abstract int getViewType();

    public boolean isHeader() {
        // Headers are type 0, and every other row is clickable.
        return getViewType() == 0;
    }

    public boolean isClickable() {
        return !isHeader();
    }

    public boolean isEnabled() {
        return true;
    }

    /** Re-reads what the row shows; true when that changed, so the list is redrawn. */
    public boolean updateState() {
        // By default a row never changes after binding.
        return false;
    }

    @Override
    public void onClick(View view) {}

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    protected String getString(int res) {
        // Resolves through the owning fragment, so the fragment must be attached.
        return fragment.getString(res);
    }
}
