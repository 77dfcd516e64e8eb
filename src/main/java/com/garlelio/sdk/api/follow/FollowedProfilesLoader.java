package com.garlelio.sdk.api.follow;

import com.garlelio.sdk.api.SocialProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggested follows for a social service, kept in sync with follow actions.
 */
public class FollowedProfilesLoader extends ListResultHandler {

    private final String key;

    /**
     * The key is the social service name. It is used both for the wrapped SuggestedFollowsLoader
     * and to pick out follow-all events for this service.
     */
    public FollowedProfilesLoader(String key, SuggestedFollowsLoader.SuggestionGate gate) {
        super(new SuggestedFollowsLoader(key, gate));
        this.key = key;
    }

    /**
     * Calls through to getTotal on the underlying SuggestedFollowsLoader
     */
    public int getTotal() {
        // The cast holds because the constructor always wraps a SuggestedFollowsLoader. The value
        // is 0 until a page has been parsed.
        return (((SuggestedFollowsLoader) getLoader()).getTotal());
    }

    @Override
    protected void onFollowed(List<String> users) {
        updateFollowing(users, true);
    }

    @Override
    protected void onUnfollowed(List<String> users) {
        updateFollowing(users, false);
    }

    @Override
    protected void onFollowAll(String social, boolean successful) {
        // A follow-all for this service is applied locally both when it starts and when it
        // completes. One for another service only refreshes the list, and only once it succeeded.
        if (key.equals(social)) {
            markAllFollowing();
        } else if (successful) {
            notifyChanged();
        }
    }

    /**
     * Marks all items as following.
     */
    private void markAllFollowing() {
        // Works on a copy and swaps it in through setLoaded, keeping the current at-end state.
        // Profiles already following are left unchanged.
        List<SocialProfile> list = new ArrayList<SocialProfile>(getItems());
        int size = list.size();
        for (int i = 0; i < size; i++) {
            SocialProfile p = list.get(i);
            if (!p.isFollowing()) {
                list.set(i, SocialProfile.withFollowing(p, true));
            }
        }
        setLoaded(list, isAtEnd());
    }
}
