/*
 * Keeps a paged list of social profiles in step with follow actions from the app-wide action
 * queue. load registers an inner listener and reset removes it, so the list reacts only between
 * those calls. A started single-user action goes to onFollowed or onUnfollowed, a started
 * follow-all to onFollowAll with false, and a completed follow_all_users action to onFollowAll
 * with true. Subclasses choose the reaction, and updateFollowing is the shared way to patch
 * following flags in place.
 */
package com.garlelio.sdk.api.follow;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.action.ActionRouter;
import com.garlelio.sdk.api.action.FollowAllUsersAction;
import com.garlelio.sdk.api.action.FollowUserAction;
import com.garlelio.sdk.api.action.TrackedAction;
import com.garlelio.sdk.util.paging.ApiPageLoader;
import com.garlelio.sdk.util.paging.DefaultPagedList;

import java.util.ArrayList;
import java.util.List;

/**
 * Base result handler with a builtin Follow listener
 */
public abstract class ListResultHandler extends DefaultPagedList<SocialProfile> {

    private final ActionListener actionListener = new ActionListener();

    public ListResultHandler(ApiPageLoader<SocialProfile> loader) {
        super(loader);

    }

    protected abstract void onFollowed(List<String> users);

    protected abstract void onUnfollowed(List<String> users);

    protected abstract void onFollowAll(String social, boolean successful);

    /**
     * The default reaction to a change is a full refresh; subclasses call this when they cannot
     * patch the items directly.
     */
    protected void notifyChanged() {
        refresh();
    }

    /**
     * Updates the following status of the given users in the list
     */
    protected void updateFollowing(List<String> users, boolean following) {

        boolean changed = false;
        // Works on a copy and swaps it in through setLoaded only if a profile changed, keeping the
        // current at-end flag. For each uid only the first item whose flag differs is replaced;
        // for example, users [a] with following true turns the first non-following a into a
        // following copy.
        List<SocialProfile> items = new ArrayList<SocialProfile>(getItems());
        for (String s : users) {
            SocialProfile profile = null;
            for (SocialProfile p : items) {
                if (p.getUid().equals(s) && p.isFollowing() != following) {
                    profile = p;
                    break;
                }
            }
            if (profile != null) {
                items.set(items.indexOf(profile), SocialProfile.withFollowing(profile, following));
                changed = true;
            }
        }

        if (changed) {
            setLoaded(items, isAtEnd());
        }
    }

    @Override
    public void load() {
        super.load();
        // Subscribes only to the three action names the inner listener handles.
        Api.getActionQueue().addListener(actionListener, "follow_user", "unfollow_user", "follow_all_users");
    }

    @Override
    public void reset() {
        super.reset();
        Api.getActionQueue().removeListener(actionListener);
    }

    private class ActionListener extends ActionRouter.ActionListenerAdapter {

        @Override
        public void onStarted(TrackedAction trackedAction) {
            if (trackedAction instanceof FollowAllUsersAction) {
                FollowAllUsersAction action = (FollowAllUsersAction) trackedAction;
                onFollowAll(action.getSocialService(), false);

            } else if (trackedAction instanceof FollowUserAction) {
                FollowUserAction action = (FollowUserAction) trackedAction;
                if (action.isFollow()) {
                    onFollowed(action.getUserList());
                } else {
                    onUnfollowed(action.getUserList());
                }
            }
        }

        @Override
        public void onAction(String name, ObjectNode action) {
            if (name.equals("follow_all_users")) {
                onFollowAll(FollowAllUsersAction.socialServiceOf(action), true);
            }
        }
    }
}
