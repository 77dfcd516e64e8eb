package com.garlelio.app.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.owen.AgainPro.R;
import com.garlelio.app.help.HelpListActivity;
import com.garlelio.app.premium.PremiumPurchaseFlowActivity;
import com.garlelio.app.settings.account.EditAccountActivity;
import com.garlelio.app.settings.account.EditAvatarActivity;
import com.garlelio.app.settings.account.EditPasswordActivity;
import com.garlelio.app.settings.account.LogoutDialog;
import com.garlelio.app.settings.cache.CacheSettingsActivity;
import com.garlelio.app.settings.remote.UserSettingsActivity;
import com.garlelio.app.settings.view.preferences.MultipleChoicePref;
import com.garlelio.app.settings.view.preferences.Preference;
import com.garlelio.app.settings.view.preferences.PreferenceView;
import com.garlelio.app.settings.view.preferences.PrefFactory;
import com.garlelio.sdk.offline.cache.StorageLocationDialog;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.fragment.FragmentLauncher;

import java.util.ArrayList;

/**
 * The settings root: account, sync, offline storage, notifications, premium and help. Each row
 * opens the screen of its section, or changes its setting in place.
 */
public class SettingsFragment extends BaseSettingsFragment {

    /** Sections the settings can be opened at, as the scroll-to-section extra gives them. */
    public static final int SECTION_ACCOUNT = 0;
    public static final int SECTION_SYNC = 1;
    public static final int SECTION_OFFLINE = 2;

    public static SettingsFragment newInstance() {
        return newInstance(SECTION_ACCOUNT);
    }

    /**
     * section is one of the SECTION_ values; any other scrolls nowhere.
     */
    public static SettingsFragment newInstance(int section) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putInt("section", section);
        fragment.setArguments(args);
        return fragment;
    }

    /** Tablets show the settings as a dialog, phones as a screen of their own. */
    public static FragmentLauncher.PresentationMode getLaunchMode(Activity activity) {
        return DensityUtils.isTablet(activity) ? FragmentLauncher.PresentationMode.DIALOG : FragmentLauncher.PresentationMode.ACTIVITY;
    }

    @Override
    public String getFragmentTitle() {
        return "settings";
    }

    @Override
    protected int getTitleResId() {
        return R.string.mu_settings;
    }

    @Override
    protected View createHeaderView() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, the account section at the top.
        int section = getArguments() != null ? getArguments().getInt("section") : 0;
        // The positions are only set by buildPreferences; before it runs they are 0 and nothing
        // scrolls.
        int position = positionOf(section);
        // Position 0 is already the top, so only a later section scrolls.
        if (listView != null && position > 0) listView.setSelection(position);
    }

    private int sectionSync;
    private int sectionOffline;

    /**
     * Unknown sections give 0, the top of the list.
     */
    private int positionOf(int section) {
        switch (section) {
            case SECTION_SYNC: return sectionSync;
            case SECTION_OFFLINE: return sectionOffline;
            default: return 0;
        }
    }

    @Override
    protected void buildPreferences(ArrayList<Preference> prefs) {
        prefs.add(PrefFactory.newHeader(this, R.string.setting_header_account));
        prefs.add(new ActionPreference(this, R.string.nm_edit_account, c -> EditAccountActivity.start(c, UserSession.getUserMeta())));
        prefs.add(new ActionPreference(this, R.string.setting_change_password, c -> EditPasswordActivity.start(c, UserSession.getUserMeta())));
        prefs.add(new ActionPreference(this, R.string.setting_avatar, EditAvatarActivity::start));
        prefs.add(new ActionPreference(this, R.string.mu_logout, c -> LogoutDialog.newInstance(R.string.mu_logout).showIn(getActivity())));

        // The list's size before the header is added is the header's position. Any row added above
        // shifts it.
        sectionSync = prefs.size();
        prefs.add(PrefFactory.newHeader(this, R.string.setting_background_sync));
        prefs.add(PrefFactory.newMultipleChoice(this, ApiPreferences.backgroundSyncing, R.string.setting_background_sync)
                .addChoice(R.string.setting_background_sync_0)
                .addChoice(R.string.setting_background_sync_1)
                .addChoice(R.string.setting_background_sync_2)
                .addChoice(R.string.setting_background_sync_3)
                .addChoice(R.string.setting_background_sync_4)
                .setListener(new MultipleChoicePref.OnSelectedListener() {
                    /** Sync changes go through SyncIntervalHelper, which saves the setting once it is in effect. */
                    @Override
                    public boolean canSelect(int value, android.content.DialogInterface dialog) {
                        // The dialog stays open until the helper reports back, then closes and the
                        // rows are refreshed.
                        SyncIntervalHelper.applySyncChoice(value, changed -> {
                            dialog.dismiss();
                            refreshIfChanged(true);
                        }, getActivity());
                        // False keeps the choice from being selected here; the helper saves it
                        // instead.
                        return false;
                    }

                    @Override
                    public void onSelected(int value) {}
                })
                .build());

        // Taken the same way as the sync position, after all sync rows.
        sectionOffline = prefs.size();
        prefs.add(PrefFactory.newHeader(this, R.string.setting_cache_set_offline_storage_limits));
        prefs.add(new ActionPreference(this, R.string.setting_storage_location, StorageLocationDialog::showStorageLocationDialog));
        prefs.add(new ActionPreference(this, R.string.setting_cache_set_offline_storage_limits, CacheSettingsActivity::start));

        prefs.add(PrefFactory.newHeader(this, R.string.setting_header_notifications));
        prefs.add(new ActionPreference(this, R.string.setting_header_notifications, c -> UserSettingsActivity.start(c, "notifications")));

        prefs.add(PrefFactory.newHeader(this, R.string.lb_pocket_premium));
        prefs.add(new ActionPreference(this, R.string.lb_pocket_upgrade_to_premium, c -> PremiumPurchaseFlowActivity.start(c, 1, "settings", false)));

        prefs.add(PrefFactory.newHeader(this, R.string.mu_help));
        prefs.add(new ActionPreference(this, R.string.mu_help, HelpListActivity::start));
    }

    /**
     * What a row runs, given the context of the clicked view.
     */
    interface Action {
        void run(Context context);
    }

    /** A row that opens something. */
    static class ActionPreference extends Preference {
        private final int labelRes;
        private final Action action;

        ActionPreference(BaseFragment fragment, int labelRes, Action action) {
            super(fragment);
            this.labelRes = labelRes;
            this.action = action;
        }

        @Override
        public PreferenceView createView(Context context) {
            return new PreferenceView(context);
        }

        @Override
        public void bindView(PreferenceView view) {
            view.setLabel(getString(labelRes));
        }

        @Override
        public int getViewType() {
            // The same view type for every action row, as all use a plain PreferenceView.
            return 1;
        }

        @Override
        public void onClick(View view) {
            // The clicked view's context is passed, not the fragment's activity.
            action.run(view.getContext());
        }
    }
}
