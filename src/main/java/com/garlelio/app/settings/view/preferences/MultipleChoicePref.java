/*
 * A settings row bound to an int preference in DataStore, whose value is an index into a list of
 * string resource ids. bindView shows the label of the stored index and remembers it, updateState
 * reports when storage has moved on, and onClick opens a single-choice dialog that writes the
 * picked index back. Builder gathers the choices and the optional listener that may veto or
 * observe a pick.
 */
package com.garlelio.app.settings.view.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.util.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A row that picks one of several choices for an int setting; the value is the choice's index.
 */
public class MultipleChoicePref extends Pref {

    public interface OnSelectedListener {
        /** Lets the screen refuse a choice; the dialog stays open then. */
        boolean canSelect(int value, DialogInterface dialog);

        void onSelected(int value);
    }

    private final ApiPreferences.IntPref pref;
    private final int titleRes;
    private final List<Integer> choices;
    private final OnSelectedListener listener;
    /**
     * Stays -1 until the first bind, so updateState reports a change until then unless the stored
     * value is also -1.
     */
    private int shownValue = -1;

    MultipleChoicePref(BaseFragment fragment, ApiPreferences.IntPref pref, int titleRes, List<Integer> choices, OnSelectedListener listener) {
        super(fragment);
        this.pref = pref;
        this.titleRes = titleRes;
        this.choices = choices;
        this.listener = listener;
    }

    @Override
    public PrefView createView(Context context) {
        return new PrefView(context);
    }

    @Override
    public void bindView(PrefView view) {
        view.setLabel(getString(titleRes));
        int value = shownValue = DataStore.get(pref);
        // A stored value outside the choices, such as 5 with three choices, shows no description.
        view.setDescription(value >= 0 && value < choices.size() ? getString(choices.get(value)) : null);
    }

    /** The row shows the choice it was bound with; a stored change since then needs a redraw. */
    @Override
    public boolean updateState() {
        return DataStore.get(pref) != shownValue;
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public void onClick(View view) {
        String[] labels = new String[choices.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = getString(choices.get(i));
        new AlertDialog.Builder(view.getContext())
                .setTitle(titleRes)
                .setSingleChoiceItems(labels, DataStore.get(pref), (dialog, which) -> {
                    // A veto returns before anything is stored, so the dialog stays open and the
                    // old value is kept.
                    if (listener != null && !listener.canSelect(which, dialog)) return;
                    // Stored before onSelected runs, so the listener reads the new value from
                    // DataStore.
                    DataStore.set(pref, which);
                    dialog.dismiss();
                    if (listener != null) listener.onSelected(which);
                })
                .show();
    }

    public static class Builder {
        private final BaseFragment fragment;
        private final ApiPreferences.IntPref pref;
        private final int titleRes;
        private final List<Integer> choices = new ArrayList<>();
        private OnSelectedListener listener;

        Builder(BaseFragment fragment, ApiPreferences.IntPref pref, int titleRes) {
            this.fragment = fragment;
            this.pref = pref;
            this.titleRes = titleRes;
        }

        public Builder addChoice(int labelRes) {
            choices.add(labelRes);
            return this;
        }

        public Builder setListener(OnSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public MultipleChoicePref build() {
            // The builder's own list is passed on, not copied, so choices added after build also
            // show in the built row.
            return new MultipleChoicePref(fragment, pref, titleRes, choices, listener);
        }
    }
}
