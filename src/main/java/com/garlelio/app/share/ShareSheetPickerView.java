/*
 * List of share destinations built from a mode. setMode stacks rows into one MergeAdapter: a
 * spacer first, then optionally a services header with the service options, then optionally a
 * friends header, an add-email row and the friend list. getSelectedDestinations gathers the
 * current choices from both adapters. setOnSelectionsChangedListener reports when that selection
 * changes between empty and non-empty. setMode has to run before the other methods, because the
 * spacer and both adapters are created there.
 */
package com.garlelio.app.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.list.TileDrawable;
import com.garlelio.sdk.api.ApiRegistry;
import com.garlelio.sdk.api.StringListSetting;
import com.garlelio.sdk.api.action.SharePostAction;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.view.DrawableHolder;
import com.garlelio.util.android.view.ThemedListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareSheetPickerView extends ThemedListView {

    private ShareOptionsAdapter serviceOptions;
    private FriendListAdapter friendOptions;
    private ShareSheetFragment.ShareSheetMode mode;
    private SelectionListener selectionListener;
    private FriendPicker friendPicker;
    private View headerSpacer;

    public ShareSheetPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public ShareSheetPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ShareSheetPickerView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        
    }

    public void setMode(ShareSheetFragment.ShareSheetMode mode) {
        this.mode = mode;
        com.commonsware.cwac.merge.MergeAdapter adapter = new com.commonsware.cwac.merge.MergeAdapter();

        // The spacer is always the first row, so setHeaderSpacing can push the rest of the list
        // down by changing its height.
        headerSpacer = new View(getContext());
        adapter.addView(headerSpacer);

        if (mode.showServices) {
            TextView header = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_share_picker_header, this, false);
            header.setText(mode.servicesHeaderRes);
            adapter.addView(header);
            serviceOptions = createServiceList(mode);
            adapter.addAdapter(serviceOptions);
        }

        if (mode.showFriends) {
            TextView header = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_share_picker_header, this, false);
            header.setText(mode.friendsHeaderRes);
            adapter.addView(header);

            // The add-email row holds a text field with editing turned off, so the whole row works
            // as a button that opens the friend picker. That picker must be supplied through
            // setFriendPicker before the row is tapped.
            View header2 = LayoutInflater.from(getContext()).inflate(R.layout.view_share_picker_add_email, this, false);
            TileDrawable.applyTo((DrawableHolder.ForegroundHost) header2, false);
            adapter.addView(header2);
            ViewMargins.disableEditing(header2.findViewById(R.id.edittext));
            header2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    friendPicker.showFriendPicker(new FriendPickerView.OnPersonSelectedListener() {
                        @Override
                        public void onPersonSelected(com.contacts.data.model.Contact person) {
                            // Adds the chosen person with the flag true, then hides the
                            // picker.
                            friendOptions.addFriend(person, true);
                            friendPicker.hideFriendPicker();
                        }
                    });
                }
            });

            friendOptions = createFriendList();
            adapter.addAdapter(friendOptions);
        }

        setAdapter(adapter);
    }

    /**
     * The first option is added only when showServicesAndFriends is set; the two login options are
     * always added.
     */
    private ShareOptionsAdapter createServiceList(ShareSheetFragment.ShareSheetMode mode) {
        List<ShareOptionsAdapter.ShareOption> options = new ArrayList<>();
        if (mode.showServicesAndFriends) {
            options.add(new ShareOptionsAdapter.IconLabelOption(1, StringListSetting.AuthActions.unsupportedAction(), R.string.share_sheet_service_pocket, R.drawable.share_sheet_pocket));
        }
        options.add(new ShareOptionsAdapter.IconLabelOption(2, StringListSetting.AuthActions.facebookLogin(getContext()), R.string.share_sheet_service_facebook, R.drawable.share_sheet_fb));
        options.add(new ShareOptionsAdapter.IconLabelOption(2, StringListSetting.AuthActions.twitterLogin(getContext()), R.string.share_sheet_service_twitter, R.drawable.share_sheet_twitter));
        return new ShareOptionsAdapter(getContext(), options);
    }

    private FriendListAdapter createFriendList() {
        FriendListAdapter options = new FriendListAdapter(getContext());
        // The friend list starts with every person ApiRegistry holds.
        options.addFriends(ApiRegistry.getInstance().getAll());
        return options;
    }

    public void setHeaderSpacing(int spacing) {
        ViewMargins.setHeight(headerSpacer, spacing);
    }

    public void setFriendPicker(FriendPicker friendPicker) {
        this.friendPicker = friendPicker;
    }

    public interface FriendPicker {
        void showFriendPicker(FriendPickerView.OnPersonSelectedListener listener);

        void hideFriendPicker();
    }

    /**
     * A set stays empty when setMode did not create its adapter. When services are shown and
     * showComment is set, the fixed action target is always added, so isEmpty then returns false
     * even with nothing ticked.
     */
    public SelectedDestinations getSelectedDestinations() {
        SelectedDestinations destinations = new SelectedDestinations();
        if (serviceOptions != null) {
            if (mode.showComment) {
                destinations.selectedUsers.add(StringListSetting.AuthActions.unsupportedAction().getAction());
            }
            destinations.selectedUsers.addAll(serviceOptions.getSelectedItems());
        }
        if (friendOptions != null) {
            destinations.selectedEmails.addAll(friendOptions.getSelected());
        }
        return destinations;
    }

    public interface SelectionListener {
        void onSelectionsChanged(boolean nonEmpty);
    }

    public void setOnSelectionsChangedListener(final SelectionListener listener) {
        selectionListener = listener;
        // Both adapters share this one observer. It ignores the flag it is given and recomputes
        // the selection itself, and it forwards only changes of state. For example, picking a
        // second friend while one is already picked sends nothing, while clearing the last choice
        // sends false.
        SelectionListener observer = new SelectionListener() {
            // Captured at registration, so the first report is a change from the state at that
            // moment.
            private boolean lastHasSelection = !getSelectedDestinations().isEmpty();

            @Override
            public void onSelectionsChanged(boolean nonEmpty) {
                checkSelections();
            }

            private void checkSelections() {
                boolean hasSelection = !getSelectedDestinations().isEmpty();
                if (hasSelection == lastHasSelection) return;
                lastHasSelection = hasSelection;

                if (selectionListener != null) listener.onSelectionsChanged(hasSelection);
            }
        };
        // An adapter that setMode left null gets no observer, so calling this before setMode
        // leaves the listener unhooked.
        if (serviceOptions != null) serviceOptions.setListener(observer);
        if (friendOptions != null) friendOptions.setSelectionListener(observer);
    }

    /**
     * While the spacer has a parent, this returns its top edge, which goes negative as the list
     * scrolls. Without a parent, it returns minus twice the spacer's height, for example -200 for
     * a spacer 100 pixels high.
     */
    public float getHeaderSpacingTop() {
        if (headerSpacer.getParent() != null) {
            return headerSpacer.getTop();
        } else {
            return -headerSpacer.getHeight() * 2;
        }
    }

    public static class SelectedDestinations {
        public final Set<SharePostAction.ShareTarget> selectedUsers = new HashSet<>();
        public final Set<com.contacts.data.model.Contact> selectedEmails = new HashSet<>();

        public boolean isEmpty() {
            return selectedUsers.isEmpty() && selectedEmails.isEmpty();
        }
    }
}
