/*
 * Fetches a social profile by uid and keeps it current for one listener. Construction takes an
 * existing profile or an id. load runs a SocialProfileTask, and on success updateProfile stores
 * the result and notifies the listener. After a delivery with a listener set, it subscribes either
 * to session changes (own profile) or to follow and unfollow actions (other users), which bring
 * further updates or a reload. setListener must come before load, since load does nothing without
 * a listener. stop removes the listener and unregisters both subscriptions.
 */
package com.garlelio.app.profile;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.action.FollowUserAction;
import com.garlelio.sdk.api.action.TrackedAction;
import com.garlelio.sdk.api.action.ActionRouter;
import com.garlelio.sdk.api.request.ApiTask;
import com.garlelio.sdk.api.request.SocialProfileTask;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.user.user.UserAccount;
import com.garlelio.sdk.user.user.UserMeta;

public class ProfileLoader {

    /**
     * Fixed at construction: the given profile's uid when there is one, otherwise the passed id.
     * Every request and every follow match uses it.
     */
    private final String profileId;
    /**
     * The latest known profile. When built from an id it stays null until the first successful
     * load.
     */
    private SocialProfile profile;
    private ProfileLoadListener listener;
    private UserUpdateListener userListener;
    /**
     * Both listeners are created lazily in updateProfile, at most once each, and unregistered in
     * stop.
     */
    private FollowActionHandler followListener;

    public ProfileLoader(SocialProfile profile, String profileId) {
        if (profile == null && profileId == null) {
            throw new RuntimeException("Missing profile data");
        }
        this.profile = profile;
        // A passed profile's uid overrides profileId.
        this.profileId = profile != null ? profile.getUid() : profileId;
    }

    public void setListener(ProfileLoadListener listener) {
        this.listener = listener;
        if (listener != null && profile != null) {
            // A profile that is already known is delivered synchronously, inside this call.
            listener.onProfileLoaded(profile);
        }
    }

    public void stop() {
        listener = null;
        if (followListener != null) {
            Api.getActionQueue().removeListener(followListener);
        }
        if (userListener != null) {
            UserSession.removeChangeListener(userListener);
        }
    }

    public void load() {
        if (listener == null) {
            // Without a listener, for example after stop, no request is made.
            return;
        }

        new SocialProfileTask(new ApiTask.TaskCallback() {
            @Override
            public void onComplete(ApiTask task, boolean success) {
                SocialProfile p = ((SocialProfileTask) task).getSocialProfile();
                if (success && p != null) {
                    updateProfile(p);
                } else {
                    // An error is reported only while no profile has ever been stored. Once one
                    // exists, failed reloads stay silent.
                    if (profile == null && listener != null) {
                        listener.onLoadError();
                    }
                }
            }
        }, profileId).execute();
    }

    private void updateProfile(SocialProfile p) {
        if (profile != null && !profile.getUid().equals(p.getUid())) {
            // Updates may never switch users; a different uid throws.
            throw new RuntimeException("mismatched profile " + profile.getUid() + " cannot be replaced by " + p.getUid());
        }

        profile = p;
        // Subscriptions are made only while a listener is set. An update after stop stores the
        // profile but registers nothing.
        if (listener != null) {
            listener.onProfileLoaded(p);

            if (p.isCurrentUser()) {
                if (userListener == null) {
                    userListener = new UserUpdateListener();
                    UserSession.addChangeListener(userListener);
                }
            } else {
                if (followListener == null) {
                    followListener = new FollowActionHandler();
                    Api.getActionQueue().addListener(followListener, "follow_user", "unfollow_user", "follow_all_users");
                }
            }
        }
    }

    public SocialProfile getProfile() {
        return profile;
    }

    public interface ProfileLoadListener {

        void onProfileLoaded(SocialProfile profile);

        void onLoadError();
    }
    private class FollowActionHandler implements ActionRouter.ActionListener {

        @Override
        public void onStarted(TrackedAction a) {
            switch (a.getActionName()) {
                case "follow_user":
                    // For example, following this profile when its count is 10 stores a copy with
                    // count 11 and following set to true, then notifies the listener.
                    if (((FollowUserAction) a).getUserList().contains(profileId)) {
                        //Change to a followed user
                        SocialProfile updated = SocialProfile.withFollowing(SocialProfile.withFollowerCount(profile, profile.getFollowerCount() + 1), true);
                        updateProfile(updated);
                    }
                    break;
                case "unfollow_user":
                    // Unfollowing mirrors this: the follower count drops by one and following
                    // becomes false.
                    if (((FollowUserAction) a).getUserList().contains(profileId)) {
                        //Change to a non-followed user
                        SocialProfile updated = SocialProfile.withFollowing(SocialProfile.withFollowerCount(profile, profile.getFollowerCount() - 1), false);
                        updateProfile(updated);
                    }
                    break;
            }
        }

        @Override
        public void onAction(String action, ObjectNode data) {
            switch (action) {
                case "follow_all_users":
                    //Reload the profile
                    load();
                    break;
            }

        }

        @Override
        public void onFinished(TrackedAction ta) {
        }
    }

    private class UserUpdateListener implements UserSession.UserChangeListener {
        @Override
        public void onUserChanged(UserAccount user, UserMeta meta, SocialProfile profile) {
            // Only non-null profiles from the session are applied. updateProfile throws if the uid
            // differs from the stored one.
            if (profile != null) {
                updateProfile(profile);
            }
        }
    }

}
