/*
 * Toolbar that shows a profile header: avatar, name, bio, counts and a call-to-action line, plus
 * either a follow toggle for other users or premium and overflow buttons on the signed-in user's
 * own profile. init inflates the layout and sets the click handlers. Those handlers read the
 * profile field, which only setProfile fills, and the data, premium and overflow views stay hidden
 * until it runs. applyScrollProgress moves the actions row with the scroll, shrinks the avatar
 * toward its placeholder and fades the text. Tapping the avatar can animate it between its normal
 * size and a larger square.
 */
package com.garlelio.app.profile;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.help.HelpLauncher;
import com.garlelio.app.profile.follow.FollowNavigator;
import com.garlelio.app.settings.SettingsActivity;
import com.garlelio.app.settings.SettingsFragment;
import com.garlelio.app.settings.account.AccountSettings;
import com.garlelio.app.settings.account.EditAvatarActivity;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.action.FollowUserAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.attribution.view.AvatarView;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.user.user.UserAccount;
import com.garlelio.sdk.user.user.UserMeta;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.animation.Interpolators;
import com.garlelio.util.android.appbar.StyledToolbar;
import com.garlelio.util.android.fragment.FragmentLauncher;
import com.garlelio.util.android.view.CheckableTextView;
import com.garlelio.util.android.view.DialogFragments;
import com.garlelio.util.android.view.OverflowItem;
import com.garlelio.util.android.view.SimpleOverflowItem;

public class ProfileAppBarView extends StyledToolbar {

    /**
     * Fixed entries for the own-profile overflow menu; showOverflowMenu adds them in this order
     * and maps each id to an action.
     */
    private static final OverflowItem[] overflowItems = {
			new SimpleOverflowItem(R.id.follow_people, R.string.lb_tooltip_add_followers, 0),
			new SimpleOverflowItem(R.id.share, R.string.dg_share_via, 0),
			new SimpleOverflowItem(R.id.edit, R.string.nm_edit_account, 0),
			new SimpleOverflowItem(R.id.settings, R.string.mu_settings, 0),
			new SimpleOverflowItem(R.id.help, R.string.mu_help, 0),
	};
	private View actionsView;
	private View dataView;
	private View overflowButton;
	private CheckableTextView followButton;
	private View premiumButton;
	private TextView nameView;
	private TextView bioView;
	private TextView ctaView;
	private View countsView;
	private TextView followersCountView;
	private TextView followingCountView;
	/**
	 * True while the avatar is enlarged; flipped on each avatar tap and checked by
	 * restoreExpanded.
	 */
	private boolean expanded;
    /**
     * Set by setProfile and read later by the followers, following, avatar and follow-toggle
     * handlers.
     */
    private SocialProfile profile;
    private AvatarView avatarView;
    private View avatarPlaceholder;

    public ProfileAppBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ProfileAppBarView(Context context) {
		super(context);
		init((AttributeSet) null);
	}

    private void init(AttributeSet attrs) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_profile_app_bar, this, true);
            setOrientation(VERTICAL);

		dataView = findViewById(R.id.data);
		actionsView = findViewById(R.id.app_bar_actions);
		avatarPlaceholder = findViewById(R.id.app_bar_avatar_placeholder);
		premiumButton = findViewById(R.id.app_bar_premium);
		// The context is cast to FragmentActivity here, so this view has to be hosted in one.
		premiumButton.setOnClickListener((View v) -> App.getPremium().openPremium((FragmentActivity) getContext(), "profile"));
		overflowButton = findViewById(R.id.overflow_button);
        overflowButton.setOnClickListener((View v) -> showOverflowMenu(v));
		followButton = (CheckableTextView) findViewById(R.id.app_bar_follow_button);
		avatarView = (AvatarView) findViewById(R.id.avatar);
		nameView = (TextView) findViewById(R.id.name);
		bioView = (TextView) findViewById(R.id.bio);
		ctaView = (TextView) findViewById(R.id.cta);
		followersCountView = (TextView) findViewById(R.id.followers_count);
		followingCountView = (TextView) findViewById(R.id.following_count);
		countsView = findViewById(R.id.counts);

        // Set once here, but the handlers read the profile field when tapped, so they use whatever
        // setProfile stored last.
        findViewById(R.id.followers_button).setOnClickListener(v -> FollowNavigator.openFollowers(ActivityHost.from(getContext()), profile));

        findViewById(R.id.following_button).setOnClickListener(v -> FollowNavigator.openFollowing(ActivityHost.from(getContext()), profile));

		// Hidden until setProfile decides which of these apply.
		ViewMargins.setVisible(false, dataView, premiumButton, overflowButton);

        if (ProfileFragment.ENABLE_AVATAR_EXPAND) {
            // The larger image size and the tap handler below are set only when avatar expansion
            // is enabled.
            avatarView.setImageSize(DensityUtils.dpToPx(200),
						DensityUtils.dpToPx(200));
            avatarView.setOnClickListener(new View.OnClickListener() {

                // Normal avatar width, captured on the first tap and used as the collapse target.
                private int cachedWidth;

                @Override
                public void onClick(final View view) {
                    // Tapping your own avatar without a photo offers to add one
                    if (!expanded && profile.isCurrentUser() && !UserSession.getCurrentUser().getMeta()
						.hasPhoto()) {
                        EditAvatarActivity.start(ActivityHost.from((getContext())));
							return;
						}

                    // Taken only while still zero, so a tap during a running animation cannot
                    // store an in-between width as the normal size.
                    if (cachedWidth == 0) {
                        cachedWidth = view.getWidth();
						}

                    View parent = (View) view.getParent();
					int mParentHorizontalPadding = parent.getPaddingLeft() + parent.getPaddingRight();
					int margin = DensityUtils.dpToPx(15);

					final int targetWidth;
					AnticipateOvershootInterpolator interpolator;
                    if (expanded) {
                        // Revert back to normal width
                        interpolator = new AnticipateOvershootInterpolator(0.9f);
                        targetWidth = cachedWidth;
						} else {

                        // Calculate large width
                        interpolator = new AnticipateOvershootInterpolator(0.9f);
                        int maxAvatarWidth = parent.getWidth() - mParentHorizontalPadding - margin;
                        int capAvatarWidth = DensityUtils.dpToPx(300);
                        int regularHeight = actionsView.getHeight();
                        int maxScreenAvatarWidth = view.getRootView().getHeight() - regularHeight * 2 - margin;
                        // Smallest of three limits: parent width minus padding and margin, 300 dp,
                        // and root height minus twice the actions row height and the margin.
                        // Example at 1 px per dp: parent 360 with padding 32 gives 313, root 640
                        // with actions 56 gives 513, so the target is 300.
                        targetWidth = Math.min(maxAvatarWidth, Math.min(capAvatarWidth, maxScreenAvatarWidth));
                    }
                    // Flipped before the animation starts, so a second tap mid-animation heads
                    // back to the other size from the current width.
                    expanded = !expanded;
                    ValueAnimator widthAnimator = ValueAnimator.ofInt(view.getWidth(), targetWidth);
					widthAnimator.addUpdateListener(animation -> {
						int width = (Integer) animation.getAnimatedValue();
						// Width and height both take the animated value, which keeps the avatar
						// square.
						ViewMargins.setWidth(view, width);
						ViewMargins.setHeight(view, width);
                    });

                    widthAnimator.setDuration(250);
					widthAnimator.setInterpolator(interpolator);
					widthAnimator.start();
                }
			});
		}

            }

            /**
             * Rebuilds the popup from overflowItems each time it opens; an unmatched id returns
             * false and is left unhandled.
             */
            private void showOverflowMenu(View view) {
                PopupMenu popupMenu = new PopupMenu(getContext(), view, Gravity.TOP|Gravity.RIGHT);
                Menu menu = popupMenu.getMenu();
                for (OverflowItem item : overflowItems) {
                    menu.add(item.groupId, item.itemId, 0, item.titleRes).setEnabled(item.isEnabled());
                }
                popupMenu.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.follow_people:
                            FollowNavigator.openFindFollowers(ActivityHost.from(getContext()));
                            return true;
                        case R.id.share:
                            ProfileLauncher.shareProfile(getContext(), "invite");
                            return true;
                        case R.id.edit:
                            AccountSettings.show(ActivityHost.from(getContext()));
                            return true;
                        case R.id.settings:
                            // Settings open as a dialog fragment when this activity's launch mode
                            // is DIALOG, and as a separate activity otherwise.
                            if (SettingsFragment.getLaunchMode((Activity) ActivityHost.from(getContext())) == FragmentLauncher.PresentationMode.DIALOG) {
                                DialogFragments.show(SettingsFragment.newInstance(), getContext());
                            } else {
                                SettingsActivity.start(getContext());
                            }
			return true;
		case R.id.help:
								HelpLauncher.open(ActivityHost.from(getContext()));
                            return true;
                        default:
                            return false;
                    }
                });
                popupMenu.show();
            }

    /**
     * Throws on null. On the signed-in user's own profile, premium and overflow show and follow
     * hides; for anyone else it is the reverse, and the follow toggle is bound to the profile's
     * current state.
     */
    public void setProfile(SocialProfile profile) {
        if (profile == null) {
			throw new RuntimeException("missing profile");
            }
        this.profile = profile;

        avatarView.setAvatar(profile.getAvatarUrl(), ProfileImageOptions.forProfile(profile));
        nameView.setText(profile.getName());
        ViewMargins.setTextOrHide(bioView, profile.getDescription());
		followersCountView.setText(String.valueOf(profile.getFollowerCount()));
		followingCountView.setText(String.valueOf(profile.getFollowCount()));

		boolean isCurrentUsersProfile = profile.isCurrentUser();
		ViewMargins.setVisible(true, dataView);
		ViewMargins.setVisible(isCurrentUsersProfile, premiumButton, overflowButton);
		ViewMargins.setVisible(!isCurrentUsersProfile, followButton);

		setupCta(isCurrentUsersProfile);

		if (!isCurrentUsersProfile) {
			// The listener is cleared before setChecked so that restoring the current state does
			// not send a follow action.
			followButton.setOnCheckedChangeListener(null);
			followButton.setChecked(profile.isFollowing());
			followButton.setText(profile.isFollowing() ? R.string.following : R.string.follow);
			followButton.setOnCheckedChangeListener((button, isChecked) -> {
                // Each toggle sends a follow or unfollow for the stored profile's uid with an
                // empty UI context and updates the label right away.
                new FollowUserAction(isChecked, this.profile.getUid(), UiContext.empty()).send();
                followButton.setText(isChecked ? R.string.following : R.string.follow);
                });
            }
    }

	public void setIsPremium(boolean isPremium) {
		TextView premiumText = (TextView) findViewById(R.id.app_bar_premium_label);
		premiumText.setText(isPremium ? R.string.mu_premium : R.string.nm_pocket_premium_upgrade);
	}

	/**
	 * Shows at most one prompt on the own profile, and the first match wins: no name, then
	 * following nobody, then no photo, then no bio. Example: a user with a name who follows others
	 * but has no photo sees the add-photo prompt. Other profiles, and users who have done all
	 * four, get the line hidden.
	 */
	private void setupCta(boolean isCurrentUsersProfile) {
		if (isCurrentUsersProfile) {
			UserAccount currentUser = UserSession.getCurrentUser();
			UserMeta userMeta = currentUser != null ? currentUser.getMeta() : null;
			// Missing meta, or first and last name both null, counts as no name.
			if (userMeta == null || (userMeta.getFirstName() == null && userMeta.getLastName() == null)) {
                ViewMargins.setVisible(true, ctaView);
				ctaView.setText(R.string.profile_cta_setup);
                ctaView.setOnClickListener(v -> AccountSettings.show(ActivityHost.from(getContext())));
            } else if (UserSession.getFollowingCount() == 0) {
                ViewMargins.setVisible(true, ctaView);
				ctaView.setText(R.string.profile_cta_find_follow);
				ctaView.setOnClickListener(v -> FollowNavigator.openFindFollowers(ActivityHost.from(getContext())));
            } else if (!UserSession.getCurrentUser().getMeta().hasPhoto()) {
                ViewMargins.setVisible(true, ctaView);
				ctaView.setText(R.string.profile_cta_add_photo);
				ctaView.setOnClickListener(v -> EditAvatarActivity.start(ActivityHost.from(getContext())));
            } else if (bioView.getVisibility() == View.GONE) {
                ViewMargins.setVisible(true, ctaView);
				ctaView.setText(R.string.profile_cta_add_bio);
				ctaView.setOnClickListener(v -> AccountSettings.show(ActivityHost.from(getContext())));
            } else {
                ViewMargins.setVisible(false, ctaView);
            }
        } else {
            ViewMargins.setVisible(false, ctaView);
        }
    }

    /** Collapses the avatar again if it is currently expanded. */
    public void restoreExpanded() {
        // Reuses the avatar tap handler, which sees expanded as true and animates back to the
        // cached width.
        if (expanded) {
			avatarView.performClick();
        }
    }

	public void applyScrollProgress(int scrollY, int scrollMax) {
		actionsView.setTranslationY(-scrollY);

		// Progress is -scrollY over scrollMax; a scrollMax of zero makes this float division give
		// infinity or NaN rather than throw.
		float t = -scrollY / (float) scrollMax;
		float tInterpolated = Interpolators.COLLAPSE.getInterpolation(t);

		// Avatar
		float scale = +1f - tInterpolated * 0.53f;
		// The top-left pivot makes the avatar shrink toward its corner; at full interpolated
		// progress, scale is 1 - 0.53 = 0.47.
		avatarView.setPivotX(0);
		avatarView.setPivotY(0);
		avatarView.setScaleX(scale);
		avatarView.setScaleY(scale);

		// Positions are put in one frame by adding each view's left or top to its parent's. At
		// full progress the avatar's corner lands on the placeholder's, and the vertical term also
		// follows the scroll.
		avatarView.setTranslationX((getPlaceholderLeftInRoot() - getAvatarLeftInRoot()) * tInterpolated);
		avatarView.setTranslationY((getPlaceholderTopInRoot() - getAvatarTopInRoot()) * tInterpolated + -scrollY);

		// Data
		float alpha = +1f - t * 2f;
		// Text fades twice as fast as progress: alpha is 1 at t 0, 0.5 at t 0.25, and 0 at t 0.5.
		nameView.setAlpha(alpha);
		bioView.setAlpha(alpha);
		ctaView.setAlpha(alpha);
		countsView.setAlpha(alpha);
		// INVISIBLE keeps the layout space but stops the counts view from drawing or receiving
		// touches once it is fully faded.
		countsView.setVisibility(alpha > 0 ? VISIBLE : INVISIBLE);
    }

	/**
	 * Adds the actions row's left to the placeholder's, one level of nesting; the avatar helpers
	 * do the same with the data view.
	 */
	private int getPlaceholderLeftInRoot() {
		return avatarPlaceholder.getLeft() + actionsView.getLeft();
    }

    private int getAvatarLeftInRoot() {
		return avatarView.getLeft() + dataView.getLeft();
	}

	private int getPlaceholderTopInRoot() {
		return avatarPlaceholder.getTop() + actionsView.getTop();
	}

	private int getAvatarTopInRoot() {
		return avatarView.getTop() + dataView.getTop();
	}
}
