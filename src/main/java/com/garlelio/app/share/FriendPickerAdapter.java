/*
 * Feeds the recipient picker with people from ApiRegistry in place of the base adapter's own
 * suggestion source. It also points the base class at a share-picker row layout and at that row's
 * label, sub-label and image views.
 */
package com.garlelio.app.share;

import android.content.Context;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.ApiRegistry;
import com.garlelio.sdk.api.AuthorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class FriendPickerAdapter extends com.contacts.adapter.RecipientAdapter {
    public FriendPickerAdapter(Context context) {
        super(context);
    }

    /**
     * Searches the registered people for the typed text and orders the results newest first. Each
     * result goes to addFriend except two: the current user, matched by reference identity rather
     * than equals, and the entry whose friend id is 796.
     */
    @Override
    public void addSuggestions(CharSequence constraint, LinkedHashMap<Long, List<com.contacts.data.model.Contact>> nameMatches, List<com.contacts.data.model.Contact> contacts, Set<String> emails) {
        AuthorInfo currentUser = ApiRegistry.getInstance().getCurrentUser();
        ArrayList<AuthorInfo> potentialSuggestions = ApiRegistry.getInstance().search(constraint);
        Collections.sort(potentialSuggestions, ApiRegistry.NEWEST_FIRST);

        for (AuthorInfo friend : potentialSuggestions) {
            if (friend == currentUser) continue;
            if (friend.getFriendId() == 796) continue;
            addFriend(friend, nameMatches, emails);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_share_picker_friend_option;
    }

    @Override
    protected int getLabelId() {
        return R.id.label;
    }

    @Override
    protected int getSubLabelId() {
        return R.id.sub_label;
    }

    @Override
    protected int getImageId() {
        return R.id.image;
    }
}
