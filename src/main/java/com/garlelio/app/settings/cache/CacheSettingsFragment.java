/*
 * Edits the offline cache size limit and the item priority in temporary DataStore values and
 * copies them into the real preferences only after the user confirms in a dialog. Opening the
 * screen copies the saved values into the temp keys, and each edit from the limit view or the
 * priority chooser writes to those temp keys and restyles the save button. The save, back and
 * close paths all pass through handleUnsavedChanges, which shows a save or discard dialog while
 * the temp and saved values differ. The discarded flag lets a later close go through without
 * asking again. Each time the fragment stops, the cache limits are enforced and the cleaner runs,
 * whether or not anything was saved.
 */
package com.garlelio.app.settings.cache;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.owen.AgainPro.R;
import com.garlelio.app.settings.AbsPrefsFragment;
import com.garlelio.app.settings.view.preferences.CacheLimitView;
import com.garlelio.app.settings.view.preferences.MultipleChoicePref;
import com.garlelio.app.settings.view.preferences.Pref;
import com.garlelio.app.settings.view.preferences.PrefFactory;
import com.garlelio.app.settings.view.preferences.PrefView;
import com.garlelio.sdk.analytics.events.CacheEvents;
import com.garlelio.sdk.offline.cache.CacheLimits;
import com.garlelio.sdk.offline.cache.cleanup.Cleaner;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.view.ButtonStyles;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.fragment.FragmentLauncher;

import java.util.ArrayList;

/**
 * Fragment for managing cache settings.
 *
 * Changes to the cache limit and the item priority are edited in temporary values and only
 * applied once the user confirms saving them with the save button.
 */
public class CacheSettingsFragment extends AbsPrefsFragment {

    /**
     * Set only by discardAndClose. Once true, handleUnsavedChanges stops asking, so close and back
     * go straight through.
     */
    private boolean discarded;

    /**
     * A non-clickable row that shows the limit slider and the current priority text. It reads and
     * writes only the temp keys, so the saved limit changes only in saveChanges.
     */
    private class CacheLimitItem extends Pref {
        public CacheLimitItem() {
            super(CacheSettingsFragment.this);
        }

        @Override
        public PrefView createView(Context context) {
            final CacheLimitView limitView = new CacheLimitView(context);
            // The view is released when the fragment detaches, which ties the view's lifetime to
            // the fragment rather than to the list row.
            addLifecycleListener(new BaseFragment.LifecycleListenerAdapter() {
                @Override
                public void onDetached() {
                    limitView.release();
                }
            });
            return limitView;
        }

        @Override
        public void bindView(PrefView bv) {
            CacheLimitView cacheLimit = (CacheLimitView) bv;
            // Binding reads the temp limit, so a rebind keeps the user's unsaved edit instead of
            // resetting it to the stored limit.
            cacheLimit.setLimit(DataStore.get(ApiPreferences.cacheLimitTemp));
            cacheLimit.setOnCacheLimitChangedListener(new CacheLimitView.OnCacheLimitChangedListener() {
                @Override
                public void onCacheLimitChanged(long limit) {
                    // Each slider change is written at once and the save button is restyled. For
                    // example, with 500 saved and 1000 chosen, the button becomes ACTIVE.
                    DataStore.set(ApiPreferences.cacheLimitTemp, limit);
                    updateButtonStyle();
                }
            });
            // Sort value 1 is shown as oldest and any other value as newest. This matches
            // createPrefs, which adds the newest choice first and the oldest choice second.
            cacheLimit.setItemOrder(DataStore.get(ApiPreferences.cacheSortTemp) == 1
                    ? getString(R.string.setting_cache_priority_inline_oldest)
                    : getString(R.string.setting_cache_priority_inline_newest));
        }

        @Override
        public boolean isClickable() {
            return false;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isHeader() {
            return false;
        }

        @Override
        public int getViewType() {
            return 4;
        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    public static CacheSettingsFragment newInstance() {
        CacheSettingsFragment instance = new CacheSettingsFragment();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    public static void show(FragmentActivity activity) {
        // On tablets the fragment is shown through FragmentLauncher as a dialog, and on other
        // devices it is opened in CacheSettingsActivity.
        if (getPresentation(activity) == FragmentLauncher.PresentationMode.DIALOG) {
            FragmentLauncher.show(newInstance(), activity);
        } else {
            CacheSettingsActivity.start(activity);
        }
    }

    public static FragmentLauncher.PresentationMode getPresentation(Activity activity) {
        if (DensityUtils.isTablet(activity)) {
            return FragmentLauncher.PresentationMode.DIALOG;
        } else {
            return FragmentLauncher.PresentationMode.ACTIVITY;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The temp keys are reset from the saved values on every open, so edits left over from an
        // earlier abandoned session don't count as pending.
        DataStore.set(ApiPreferences.cacheLimitTemp, DataStore.get(ApiPreferences.cacheLimit));
        DataStore.set(ApiPreferences.cacheSortTemp, DataStore.get(ApiPreferences.cacheSort));

        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no pending changes the handler returns false and the screen closes at once.
                // Otherwise a save confirmation is shown and the screen stays open.
                if (!handleUnsavedChanges(true)) {
                    discardAndClose();
                }
            }
        });
        // This sets the button's starting style. Right after the reset above it shows INACTIVE.
        updateButtonStyle();

        CacheEvents.OPENED.send();
    }

    @Override
    public void onStop() {
        super.onStop();

        // This runs on every stop, including after a discard, so the enforced limit is always the
        // saved cacheLimit and never the temp value.
        CacheLimits.enforce();
        Cleaner.run();
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected View createHeaderView() {
        // There is no header view
        return null;
    }

    @Override
    protected void createPrefs(ArrayList<Pref> items) {
        items.add(PrefFactory.newHeader(this, R.string.setting_cache_set_offline_storage_limits));
        items.add(new CacheLimitItem());

        // The chooser is bound to the temp sort key, so a choice updates only the pending value
        // until it is saved.
        items.add(PrefFactory.newMultipleChoice(this, ApiPreferences.cacheSortTemp, R.string.setting_cache_priority)
                .addChoice(R.string.setting_cache_priority_newest)
                .addChoice(R.string.setting_cache_priority_oldest)
                .setListener(new MultipleChoicePref.OnSelectedListener() {
                    @Override
                    public boolean canSelect(int value, DialogInterface dialog) {
                        return true;
                    }

                    @Override
                    public void onSelected(int value) {

                        // Update priority text in the limit view
                        adapter.notifyDataSetChanged();
                        updateButtonStyle();
                    }
                })
                .build());
    }

    private void updateButtonStyle() {
        // The button is ACTIVE only while at least one temp value differs from its saved value.
        saveButton.setStyle(hasPendingChanges() ? ButtonStyles.ACTIVE : ButtonStyles.INACTIVE);
    }

    @Override
    public void close() {
        // If a discard dialog is shown instead, the screen stays open until the user picks a
        // dialog button.
        if (!handleUnsavedChanges(false)) {
            super.close();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press while the discard dialog is up, so the host does
        // not also close the screen.
        if (handleUnsavedChanges(false)) {
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public String getFragmentTitle() {
        return "cache_settings";
    }

    private boolean hasPendingChanges() {
        // Changes are pending when either temp key differs from its saved key. Editing a value and
        // then returning it to the saved value clears the pending state.
        return  (DataStore.get(ApiPreferences.cacheSortTemp) != DataStore.get(ApiPreferences.cacheSort))
                ||  (DataStore.get(ApiPreferences.cacheLimitTemp) != DataStore.get(ApiPreferences.cacheLimit));
    }

    /**
     * Displays a confirmation dialog informing the user of unsaved changes.
     *
     * @param saveIntent Save requested by user with unsaved changes?  If false, assumes this was
     *                   requested when backing out.  If true, assumes save button was pressed,
     *                   and will display a save confirmation if there are unsaved changes.
     * @return true if there are unsaved changes that the user should confirm; false if no changes
     * are pending or they were already discarded.
     */
    private boolean handleUnsavedChanges(boolean saveIntent) {
        if (discarded) {
            // Changes were already discarded.  Allow closing.
            return false;
        } else if (hasPendingChanges()) {
            if (saveIntent) {
                showSaveConfirmation();
            } else {
                showDiscardConfirmation();
            }

            // True tells callers a dialog is now handling the request and they must not close the
            // screen themselves.
            return true;
        } else {
            return false;
        }
    }

    private void showSaveConfirmation() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.setting_cache_confirm_change_t)
                .setMessage(getString(R.string.setting_cache_confirm_change_m) + " "
                        + getString(R.string.setting_cache_may_take_a_few_minutes))
                .setPositiveButton(R.string.ac_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveChanges();
                    }
                })
                .setNegativeButton(R.string.ac_cancel, null)
                .show();
    }

    private void showDiscardConfirmation() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dg_changes_not_saved_t)
                .setMessage(R.string.setting_cache_not_saved_m)
                .setPositiveButton(R.string.ac_discard_changes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        discardAndClose();
                    }
                })
                .setNegativeButton(R.string.ac_continue_editing, null)
                .show();
    }

    private void saveChanges() {
        // Each change is tracked before the saved keys are overwritten, because afterwards temp
        // and saved are equal and the comparison would always be false.
        if (DataStore.get(ApiPreferences.cacheSortTemp) != DataStore.get(ApiPreferences.cacheSort)) {
            CacheEvents.trackPriorityChanged(DataStore.get(ApiPreferences.cacheSortTemp));
        }
        if (DataStore.get(ApiPreferences.cacheLimitTemp) != DataStore.get(ApiPreferences.cacheLimit)) {
            CacheEvents.trackLimitChanged(DataStore.get(ApiPreferences.cacheLimitTemp));
        }
        DataStore.set(ApiPreferences.cacheLimit, DataStore.get(ApiPreferences.cacheLimitTemp));
        DataStore.set(ApiPreferences.cacheSort, DataStore.get(ApiPreferences.cacheSortTemp));

        // The cache is trimmed right away to the new limit instead of waiting for onStop, which
        // runs the enforcement again.
        CacheLimits.enforce();

        // Closing goes through discardAndClose, so close skips the unsaved-changes check.
        discardAndClose();

        Toast.makeText(getActivity(), R.string.ts_changes_saved, Toast.LENGTH_SHORT).show();
    }

    private void discardAndClose() {
        // The flag must be set before close, because close calls handleUnsavedChanges. Without it,
        // a discard from the dialog would find the temp values still different and reopen the same
        // dialog.
        discarded = true;
        close();
    }
}
