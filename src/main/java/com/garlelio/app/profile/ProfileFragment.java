/*
 * Shows a single profile screen. Its arguments carry either a parcelled SocialProfile or just its
 * id, plus a UiContext and a top-level flag. onActivityCreated wires the views, builds a
 * ProfileLoader from those arguments and listens to it. Loaded profiles go through showProfile to
 * the feed list and the app bar; load errors raise a retry/cancel dialog. The profile is reloaded
 * on refresh gestures, offline-state refreshes and menu changes. Feed data changes can add a
 * one-time intro header on the user's own profile, and an opened-profile action is sent once per
 * resume once a profile is known.
 */
package com.garlelio.app.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.AppMode;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.OpenedProfileAction;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.user.UserStream;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.view.ToolbarUtil;
import com.garlelio.sdk.util.view.list.DataChangeObserver;
import com.garlelio.sdk.util.view.list.DataListView;
import com.garlelio.sdk.util.view.list.FeedIntroCard;
import com.garlelio.sdk.util.view.list.ItemListAdapter;
import com.garlelio.util.android.BundleArgs;
import com.garlelio.util.android.view.OnResizeListener;
import com.garlelio.util.android.view.ResizeNotifier;

public class ProfileFragment extends BaseFragment {

    /**
     * Set once, when the class loads, from AppMode.isDev().
     */
    protected static boolean featureEnabled = AppMode.isDev();

    /**
     * Source of current-user updates. It is subscribed to only when the shown profile is the
     * current user.
     */
    private final UserStream userStore = new UserStream();
    /**
     * Holds the premium-status subscriptions made in showProfile. It is cleared in onDestroyView
     * so they stop touching the app bar once the views are gone.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Created in onActivityCreated. onDestroyView, refreshOfflineState and notifyMenuChanged all
     * call into it, so they depend on that having run.
     */
    private ProfileLoader profileLoader;
    /**
     * Null until the loader first delivers. maybeShowIntro and sendViewAction do nothing while it
     * is null.
     */
    private SocialProfile profile;
    private ProfileFeedView feedView;
    private View progressView;
    private View coordinatorView;
    private ProfileAppBarView appBarView;
    /**
     * Set once the intro question is settled: shown, dismissed earlier, or not your own profile.
     * Nothing resets it, so each fragment instance adds at most one intro header.
     */
    private boolean introShown;
    /**
     * True after the view action is sent. onPause clears it so that each resume can send again.
     */
    private boolean actionSent;

    /** Whether tapping the avatar on a profile shows it large. */
    static final boolean ENABLE_AVATAR_EXPAND = true;

    /**
     * Create a new instance of the profile fragment
     */
    public static ProfileFragment newInstance(SocialProfile profile, UiContext uiContext) {
        return createInstance(profile, uiContext, false);
    }

    /**
     * Create a new top-level instance of the profile fragment. The profile fragment will show differently if it is top-level.
     */
    public static ProfileFragment newTopLevelInstance(SocialProfile profile, UiContext uiContext) {
        return createInstance(profile, uiContext, true);
    }

    /**
     * Sets only "arg.profile", never "arg.profile.id". ProfileLoader takes the uid from the
     * parcelled profile.
     */
    private static ProfileFragment createInstance(SocialProfile profile, UiContext uiContext, boolean isTopLevel) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg.profile", profile);
        args.putParcelable("arg.uiContext", uiContext);
        args.putBoolean("arg.topLevel", isTopLevel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create a new instance of the profile fragment using the profile id.
     */
    public static ProfileFragment newInstanceById(String profileId, UiContext uiContext) {
        return createInstanceById(profileId, uiContext, false);
    }

    /**
     * Create a new top-level instance of the profile fragment using the profile id. The profile fragment will show differently if it is top-level.
     */
    public static ProfileFragment newTopLevelInstanceById(String profileId, UiContext uiContext) {
        return createInstanceById(profileId, uiContext, true);
    }

    /**
     * Only the id is stored. The loader therefore starts with no profile, and onActivityCreated
     * shows the progress view until the first load succeeds.
     */
    private static ProfileFragment createInstanceById(String profileId, UiContext uiContext, boolean isTopLevel) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("arg.profile.id", profileId);
        args.putParcelable("arg.uiContext", uiContext);
        args.putBoolean("arg.topLevel", isTopLevel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_profile, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Top-level instances hide the toolbar instead of setting it up. The flag reads false when
        // absent.
        if (getArguments().getBoolean("arg.topLevel", false)) {
            ToolbarUtil.getToolbar(this).setVisibility(View.GONE);
        } else {
            ToolbarUtil.setupToolbar(this);
        }

        progressView = findViewInRoot(R.id.progress);
        coordinatorView = findViewInRoot(R.id.coordinator);
        feedView = (ProfileFeedView) findViewInRoot(R.id.dataview);
        appBarView = (ProfileAppBarView) findViewInRoot(R.id.app_bar_profile);

        AppBarLayout appBarLayout = (AppBarLayout) findViewInRoot(R.id.app_bar);
        // AppBarLayout reports 0 when fully expanded and down to minus the total scroll range when
        // collapsed, for example -150 with a range of 300. The list gets the raw offset; the app
        // bar view gets both numbers.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                feedView.setAppBarLayoutOffset(verticalOffset);
                appBarView.applyScrollProgress(verticalOffset, appBarLayout.getTotalScrollRange());
            }
        });

        ResizeNotifier resize = (ResizeNotifier) findViewInRoot(R.id.profile_root);
        resize.setOnResizeListener(new OnResizeListener() {
            @Override
            public void onResize(View v, int left, int top, int right, int bottom) {
                // Every resize of the root view calls restoreExpanded on the app bar view.
                appBarView.restoreExpanded();
            }
        });

        // Every feed data change checks the intro again. maybeShowIntro stops early once
        // introShown is set, so repeated calls add at most one header.
        feedView.getMergeAdapter().addObserver(new DataChangeObserver() {
            @Override
            public void onDataChanged() {
                maybeShowIntro();
            }
        });

        // A parcelled profile takes priority over the id. The constructor throws if both are
        // missing.
        profileLoader = new ProfileLoader(
                BundleArgs.getParcelable(getArguments(), "arg.profile", SocialProfile.class),
                getArguments().getString("arg.profile.id"));
        // With only an id there is nothing to show yet. With a parcelled profile, setListener
        // below delivers it at once and showProfile clears the loading state.
        if (profileLoader.getProfile() == null) {
            setLoading(true);
        }

        profileLoader.setListener(new ProfileLoader.ProfileLoadListener() {
            @Override
            public void onProfileLoaded(SocialProfile profile) {
                // showProfile touches views, so it is posted through App.runOnUiThread instead of
                // running on whatever thread delivers the result.
                App.runOnUiThread(() -> showProfile(profile));
            }

            @Override
            public void onLoadError() {
                // The loader reports errors only while it has no profile at all, so this dialog
                // only appears before anything is shown. It cannot be cancelled, leaving retry,
                // which loads again, or closing the fragment.
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.profile_load_error)
                        .setPositiveButton(R.string.ac_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                profileLoader.load();
                            }
                        })
                        .setNegativeButton(R.string.ac_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dismissFragment();
                            }
                        })
                        .setCancelable(false)
                        .show();

            }
        });

        // Always loads, even when a parcelled profile was already delivered, so that profile is
        // then replaced by a fresh SocialProfileTask result.
        profileLoader.load();

        // A refresh gesture on the list also reloads the profile.
        feedView.addRefreshHandle(new DataListView.RefreshHandle(feedView) {
            @Override
            public void onUpdate() {
                profileLoader.load();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing disposes the premium subscriptions. stop then detaches the load listener and
        // any session or follow listeners, so later loader events no longer reach these views.
        disposables.clear();
        profileLoader.stop();
    }

    /**
     * Runs for every delivered profile, including the follow-count updates from the loader. The
     * feed view ignores repeats with the same uid; the app bar receives each new instance.
     */
    private void showProfile(SocialProfile profile) {
        this.profile = profile;
        setLoading(false);
        feedView.setProfile(profile);
        appBarView.setProfile(profile);

        if (profile.isCurrentUser()) {
            disposables.add(userStore.observeUser().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(features -> {
                appBarView.setIsPremium(features.isPremium());
            }));
        }

        // Has an effect only if no view action was sent since the last resume.
        sendViewAction();
    }

    /**
     * INVISIBLE keeps the coordinator laid out behind the progress view while loading. GONE takes
     * the progress view out of the layout afterwards.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            progressView.setVisibility(View.VISIBLE);
            coordinatorView.setVisibility(View.INVISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
            coordinatorView.setVisibility(View.VISIBLE);
        }
    }

    //Keep a separate flag marking that the intro has been handled, in case we should put off showing the message as its state is determined.
    private void maybeShowIntro() {
        //Don't perform this logic unless a profile has been loaded
        if (profile == null) {
            return;
        }

        //Don't do anything if the intro has been shown to the user.
        if (introShown) {
            return;
        }

        //The user already dismissed the intro
        if (ApiPreferences.dismissedProfileIntro.get()) {
            introShown = true;
            return;
        }

        //See what our feed list is doing.
        if (feedView.getDataAdapter() == null || feedView.getDataAdapter().getState() == 0) {
            // A missing adapter or state 0 leaves introShown false, so a later data change checks
            // again.
            return;
        }

        //The intro is only shown on the current user's own profile
        if (!profile.isCurrentUser()) {
            introShown = true;
            return;
        }

        //Don't begin showing actions to a hidden fragment
        if (isFragmentHidden()) {
            // introShown also stays false here, so the intro can still appear on a later data
            // change.
            return;
        }

        // Marked before the header is added, so any call that comes in during addHeader stops at
        // the introShown check.
        introShown = true;
        //At this point the list is loaded, we haven't told the user yet, and there's no reason not to
        FeedIntroCard intro = new FeedIntroCard(getActivity());
        final ItemListAdapter.ViewItem item = feedView.addHeader(intro);
        intro.setTitle(R.string.profile_intro_t)
                .setMessage(R.string.profile_intro_m)
                .setListener(new FeedIntroCard.ListenerAdapter() {
                    @Override
                    public void onDismiss() {
                        // Removes this header and saves the dismissal. Later instances then mark
                        // the intro as handled at the dismissed check.
                        item.remove();
                        ApiPreferences.dismissedProfileIntro.set(true);
                    }
                });
    }

    @Override
    public void refreshOfflineState() {
        super.refreshOfflineState();
        // A change in offline state reloads the profile.
        profileLoader.load();
    }

    @Override
    public void notifyMenuChanged() {
        super.notifyMenuChanged();
        // A menu change also reloads the profile.
        profileLoader.load();
    }

    @Override
    public void onResume() {
        super.onResume();
        sendViewAction();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the next onResume send the view action again.
        actionSent = false;
    }

    private void sendViewAction() {
        // Returns while the profile is unknown; showProfile calls this again once one arrives. For
        // example, a resume before loading sends nothing, the first showProfile sends, and a pause
        // followed by a resume sends again.
        if (actionSent || profile == null) {
            return;
        }
        actionSent = true;
        UiContext uiContext = BundleArgs.getParcelable(getArguments(), "arg.uiContext", UiContext.class);
        new OpenedProfileAction(profile.getUid(), uiContext).send();
    }

    @Override
    public String getFragmentTitle() {
        // A fixed title, whatever profile is shown.
        return "profile";
    }

}
