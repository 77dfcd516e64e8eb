/*
 * Hosts five top-level fragments and switches between them from a bottom navigation bar, keeping
 * exactly one of them in R.id.fragment_host at a time. Clicks and "destination" intent extras both
 * go through showNavItem, which checks the tapped item and calls showFragment. showFragment saves
 * the outgoing fragment's instance state under its tag and restores it when that tag is shown
 * again. A notification badge listener is registered in initViews and removed in onDestroy. A
 * feature flag chooses between two layouts.
 */
package com.garlelio.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.owen.AgainPro.R;
import com.garlelio.app.feed.FeedFragment;
import com.garlelio.util.android.drawable.BadgeDrawable;
import com.garlelio.app.list.MyListFragment;
import com.garlelio.app.list.search.SearchFragment;
import com.garlelio.app.notification.NotificationsFragment;
import com.garlelio.app.profile.ProfileFragment;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.api.notification.NotificationManager;
import com.garlelio.sdk.api.social.SocialFeedManager;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.item.adapter.ItemQuery;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.dialog.FetchingDialog;
import com.garlelio.sdk2.view.visibility.ActivityBinder;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.ViewMargins;

import java.util.List;
import java.util.Map;

public class BottomNavActivity extends ActivityHost {

    @BindView(R.id.bottom_nav) ViewGroup nav;
    @BindView(R.id.bottom_nav_content) FrameLayout content;
    @BindView(R.id.notifications_badge) ImageView notificationsBadge;

    /**
     * The ids are listed in bar order; showNavItem unchecks all of them before checking the chosen
     * one.
     */
    @BindViews({R.id.my_list, R.id.discover, R.id.search, R.id.notifications, R.id.profile}) List<Checkable> bottomNavItems;

    private FeedFragment feedFragment;
    private MyListFragment myListFragment;
    private SearchFragment searchFragment;
    private ProfileFragment profileFragment;
    private NotificationsFragment notificationsFragment;

    /**
     * Holds saved instance state keyed by fragment tag ("my_list", "recs", "search",
     * "notifications", "profile"), one entry per tab.
     */
    private final Map<String, Fragment.SavedState> savedStates = new ArrayMap<>(5);
    /**
     * The fragment now in fragment_host. It stays null until the first selection, unless the
     * activity is being restored.
     */
    private BaseFragment currentFragment;

    /**
     * Kept in a field so onDestroy can remove the same listener instance that initViews adds.
     */
    private final NotificationManager.BadgeListener stateListener = show -> setBadgeVisible(show);

    private boolean useNewLayout;

    public static Intent createIntent(Context context) {
        return new Intent(context, BottomNavActivity.class);
    }

    public static Intent createMyListIntent(Context context) {
        // The "destination" extra carries a nav item view id, which handleDestinationIntent looks
        // up with findViewById.
        return createIntent(context).putExtra("destination", R.id.my_list);
    }

    public static Intent createDiscoverIntent(Context context) {
        return createIntent(context).putExtra("destination", R.id.discover);
    }

    public static Intent createNotificationsIntent(Context context) {
        return createIntent(context).putExtra("destination", R.id.notifications);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once per onCreate; isNewLayout reports this value.
        useNewLayout = FeatureFlags.isFeatureEnabled();

        int layoutId = useNewLayout ? R.layout.activity_bottom_nav2 : R.layout.activity_bottom_nav;
        setContentView(layoutId);
        // Binding must come after setContentView, because the bindings look up views in the
        // inflated layout.
        ButterKnife.bind(this);

        initViews();

        if (savedInstanceState != null) {
            // On recreation the fragment manager has already restored the fragment in
            // fragment_host, so it is reused as the current fragment.
            currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_host);
        }

        // Don't override currentFragment if navigation intent was given
        if (currentFragment == null && !handleDestinationIntent(getIntent())) {
            // With no restored fragment and no destination, My List is chosen here only when
            // Api.canFetch(false) returns false; otherwise no tab is selected at this point.
            if (!Api.canFetch(false)) {
                selectMyList(false);
            }
        }

        SocialFeedManager.refreshIfStale();
        ActivityBinder.bind(getUiContext(), this);
    }

    private void initViews() {
        notificationsBadge.setImageDrawable(new BadgeDrawable());
        setBadgeVisible(App.getNotificationManager().isBadgeVisible());

        App.getNotificationManager().addListener(stateListener);

        // Allocated once and refilled on every global layout callback.
        final Rect visibleFrame = new Rect();
        final ViewGroup root = getContentRoot();
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            root.getWindowVisibleDisplayFrame(visibleFrame);
            // Measures how much of the window is covered from below. For example, a 2000 px root
            // with the visible frame ending at 1200 gives 800 px, which is at least dpToPx(200)
            // (600 px at density 3), so the keyboard counts as open.
            int heightDiff = root.getRootView().getHeight() - visibleFrame.bottom;
            boolean keyboardOpen = heightDiff >= DensityUtils.dpToPx(200);

            if (keyboardOpen) {
                if (currentFragment instanceof SearchFragment) {
                    // Hide the nav while the keyboard is up on search
                    nav.setVisibility(View.GONE);
                }
            } else {
                // Any time the keyboard is closed, the bar is shown again, whichever tab is
                // showing.
                nav.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Returns true only when the intent carries a "destination" extra.
        boolean handled = handleDestinationIntent(intent);

        if (Log2.enabled && !handled) {
            Log2.warn(BottomNavActivity.class.getSimpleName(),
                    "New intent not handled: " + intent);
        }
    }

    /**
     * @return is the intent handled?
     */
    private boolean handleDestinationIntent(Intent intent) {
        boolean handled = false;
        if (intent.hasExtra("destination")) {
            int destinationId = intent.getIntExtra("destination", 0);
            View item = findViewById(destinationId);
            // An id that finds no view falls back to My List. Selection by intent does not check
            // canSelect().
            if (item != null) {
                selectNavItem(item);
            } else {
                selectNavItem(findViewById(R.id.my_list));
            }
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getNotificationManager().removeListener(stateListener);
    }

    @OnClick({R.id.my_list, R.id.discover, R.id.search, R.id.notifications, R.id.profile})
    void onBottomNavItemSelected(View v) {
        // Taps are acted on only while the inherited canSelect() returns true.
        if (canSelect()) {
            selectNavItem(v);
        }
    }

    private void selectMyList(boolean animate) {
        showNavItem(findViewById(R.id.my_list), animate);
    }

    private void selectNavItem(View v) {
        // Taps and intents never animate; only the FetchingDialog callback in onStart passes true.
        boolean animate = false;
        showNavItem(v, animate);
    }

    private void showNavItem(View v, boolean animate) {
        // Uncheck all, then check only the target
        uncheckAllNavItems(bottomNavItems);
        ((Checkable) v).setChecked(true);

        // Show the appropriate fragment
        switch (v.getId()) {
            case R.id.my_list:
                if (!isShowing(myListFragment)) {
                    showFragment(getMyListFragment(), "my_list", animate);
                }
                break;
            case R.id.discover:
                if (!isShowing(feedFragment)) {
                    showFragment(getFeedFragment(), "recs", animate);
                }
                break;
            case R.id.search:
                if (!isShowing(searchFragment)) {
                    showFragment(getSearchFragment(), "search", animate);
                }
                break;
            case R.id.notifications:
                if (!isShowing(notificationsFragment)) {
                    showFragment(getNotificationsFragment(), "notifications", animate);
                }
                break;
            case R.id.profile:
                if (!isShowing(profileFragment)) {
                    showFragment(getProfileFragment(), "profile", animate);
                }
                break;
            default:
                Log2.debugFail("Unexpected item in bottom nav");
                break;
        }
    }

    private void uncheckAllNavItems(List<Checkable> bottomNavItems) {
        for (Checkable checkable : bottomNavItems) {
            checkable.setChecked(false);
        }
    }

    private boolean isShowing(BaseFragment fragment) {
        // The null check matters: if both references were null, a plain == would report that an
        // uncreated fragment is showing.
        return currentFragment != null && currentFragment == fragment;
    }

    private void showFragment(final BaseFragment fragment, String tag, boolean animated) {
        // Restores any state saved the last time this tag was removed. It must be set before the
        // fragment is added.
        fragment.setInitialSavedState(savedStates.get(tag));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (currentFragment != null) {
            // The outgoing fragment's state is saved before it is removed, under its own tag, so
            // it resumes if that tab is chosen again.
            savedStates.put(currentFragment.getTag(), fragmentManager.saveFragmentInstanceState(currentFragment));
            transaction.remove(currentFragment);
        }

        transaction.add(R.id.fragment_host, fragment, tag);

        if (animated) {
            // The animated path allows the commit even after the activity's state has been saved;
            // commitNow would throw an IllegalStateException in that case.
            transaction.commitNowAllowingStateLoss();
        } else {
            transaction.commitNow();
        }

        // Updated only after the commit, so isShowing and getScreenName reflect the fragment that
        // is actually shown.
        currentFragment = fragment;
    }

    private void setBadgeVisible(boolean show) {
        ViewMargins.setVisible(notificationsBadge, show);
    }

    @Override
    public String getScreenName() {
        // Falls back to "pocket" before any fragment is shown.
        return currentFragment != null ? currentFragment.getFragmentTitle() : "pocket";
    }

    @Override
    protected LoginRequirement getLoginRequirement() {
        return LoginRequirement.REQUIRES_LOGIN;
    }

    @Override
    protected void adjustContentView(View contentView) {
        ViewMargins.applyContentMargins(contentView, content);
        // Adjust the bottom gravity
        FrameLayout.LayoutParams contentViewLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        contentViewLayoutParams.gravity = Gravity.BOTTOM;
        contentView.setLayoutParams(contentViewLayoutParams);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The callback selects My List with animation.
        FetchingDialog.tryShow(this, () -> selectMyList(true));
    }

    private MyListFragment getMyListFragment() {
        // Each tab's fragment is created lazily and then reused for the rest of the activity's
        // life.
        if (myListFragment == null) {
            myListFragment = MyListFragment.newInstance();
        }
        return myListFragment;
    }

    private FeedFragment getFeedFragment() {
        if (feedFragment == null) {
            feedFragment = FeedFragment.newInstance();
        }
        return feedFragment;
    }

    private BaseFragment getSearchFragment() {
        // Check if the user is currently viewing items in a list to set as the new search context
        ItemQuery contextQuery = null;
        // The search context is recomputed on every selection: it takes My List's query when My
        // List is current, and null otherwise, which replaces any earlier context.
        if (currentFragment instanceof MyListFragment) {
            contextQuery = ((MyListFragment) currentFragment).getItemQuery();
        }

        if (searchFragment == null) {
            searchFragment = SearchFragment.newInstance(contextQuery);
        } else {
            searchFragment.setContextQuery(contextQuery);
        }
        return searchFragment;
    }

    private NotificationsFragment getNotificationsFragment() {
        if (notificationsFragment == null) {
            notificationsFragment = NotificationsFragment.newInstance();
        }
        return notificationsFragment;
    }

    private ProfileFragment getProfileFragment() {
        if (profileFragment == null) {
            UiContext uiContext = UiContext.from((UiTrigger) null);
            // Uses the profile's uid when a profile is loaded, and the account name otherwise. The
            // result is created once and is not updated afterwards.
            if (UserSession.getProfile() != null) {
                profileFragment = ProfileFragment.newTopLevelInstanceById(UserSession.getProfile().getUid(), uiContext);
            } else {
                profileFragment = ProfileFragment.newTopLevelInstanceById(UserSession.getAccountName(), uiContext);
            }
        }
        return profileFragment;
    }

    public boolean isNewLayout() {
        return this.useNewLayout;
    }
}
