/*
 * Renders a horizontal action bar for one feed item, with save, like, repost and overflow menu
 * buttons. bind asks the ActionEnabler which actions apply, shows only the matching buttons and
 * sets their checked states from the item and its post. It also keeps the action list for the
 * overflow menu. Every button click goes through ClickListener to the current ActionListener,
 * whose boolean result becomes the button's new state. The default ActionHandler sends the API
 * actions and builds the popup menu from Action ids, so bind must run before any click is handled.
 */
package com.garlelio.sdk2.view.model.feedItem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.share.ShareActions;
import com.garlelio.app.share.ShareLauncher;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.api.action.AddAction;
import com.garlelio.sdk.api.action.DeletePostAction;
import com.garlelio.sdk.api.action.LikeAction;
import com.garlelio.sdk.api.action.DeleteItemAction;
import com.garlelio.sdk.api.action.ReportFeedItemAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.ShareLinks;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.text.PlainStyleSpan;
import com.garlelio.util.android.view.CheckableImageButton;
import com.garlelio.util.android.view.ResizeDetectLinearLayout;
import com.garlelio.util.lang.TextStyles;

import java.util.ArrayList;
import java.util.List;

public class FeedItemActionsView extends ResizeDetectLinearLayout {

    private View menuButton;
    private FeedItemSaveButton saveButton;
    private CheckableImageButton likeButton;
    private CheckableImageButton repostButton;

    private ActionEnabler actionEnabler;
    private ActionListener actionListener;
    private FeedItem feedItem;
    private List<Action> availableActions;
    private UiContext.UiContextProvider uiContext;

    public FeedItemActionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every constructor ends here, so the child views, the listener and the enabler exist
        // however the view is created.
        initViews();
    }

    public FeedItemActionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public FeedItemActionsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public FeedItemActionsView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflating with attachToRoot true puts the layout's children directly into this view
        // before the findViewById calls below.
        LayoutInflater.from(getContext()).inflate(R.layout.view_feed_item_actions, this, true);
        setOrientation(HORIZONTAL);

        // One listener is shared by all four buttons, and it tells them apart by reference.
        ClickListener clickListener = new ClickListener();

        saveButton = (FeedItemSaveButton) findViewById(R.id.save_button);
        saveButton.setOnClickListener(clickListener);

        likeButton = (CheckableImageButton) findViewById(R.id.like);
        likeButton.setOnClickListener(clickListener);

        repostButton = (CheckableImageButton) findViewById(R.id.repost);
        repostButton.setOnClickListener(clickListener);

        menuButton = findViewById(R.id.menu);
        menuButton.setOnClickListener(clickListener);

        // The defaults are installed last, after the buttons exist, and callers may replace either
        // one afterwards.
        setActionListener(new ActionHandler(this));
        setActionEnabler(new DefaultActionEnabler());
    }

    public void setActionListener(ActionListener listener) {
        // Null is allowed, and clicks are then ignored.
        actionListener = listener;
    }

    public void setActionEnabler(ActionEnabler enabler) {
        // A null enabler falls back to the default, so bind never calls through null.
        actionEnabler = enabler == null ? new DefaultActionEnabler() : enabler;
    }

    public void bind(FeedItem feedItem, UiContext.UiContextProvider uiContext) {
        this.feedItem = feedItem;
        this.uiContext = uiContext;

        // Stored so the overflow menu later offers the actions computed for this item. With the
        // default enabler, the like and repost buttons are hidden when the item has no post.
        availableActions = actionEnabler.getAvailableActions2(feedItem);
        ViewMargins.setVisible(saveButton, availableActions.contains(Action.SAVE));
        ViewMargins.setVisible(likeButton, availableActions.contains(Action.LIKE));
        ViewMargins.setVisible(repostButton, availableActions.contains(Action.REPOST));

        // Status 0 counts as saved, and onSaveClicked uses the same test to choose between
        // deleting and saving.
        saveButton.setAsSaved(feedItem.getItem().getStatus() == 0);

        if (feedItem.getPost() != null) {
            likeButton.setChecked(feedItem.getPost().isLiked());
            repostButton.setChecked(feedItem.getPost().isReposted());
            // Reposting is disabled on a post whose profile is the current user.
            repostButton.setEnabled(!feedItem.getPost().getProfile().isCurrentUser());
        } else {
            // Without a post both toggles are cleared, so a reused view shows no state from an
            // earlier item.
            likeButton.setChecked(false);
            repostButton.setChecked(false);
        }
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }

    public void setSpacerEnabled(boolean enabled) {
        ViewMargins.setVisible(findViewById(R.id.spacer), enabled);
    }

    protected UiContext getUiContext() {
        // Null when bind has not run or was given a null provider.
        return uiContext == null ? null : uiContext.getUiContext();
    }

    /**
     * Null until bind has run.
     */
    private List<Action> getAvailableActions() {
        return availableActions;
    }

    public static class DefaultActionEnabler implements ActionEnabler {
        @Override
        public List<Action> getAvailableActions2(FeedItem feedItem) {
            // SAVE, SHARE and COPY_URL are always offered; LIKE and REPOST are offered only when
            // the item has a post.
            List<Action> actions = new ArrayList<>();
            actions.add(Action.SAVE);
            actions.add(Action.SHARE);
            actions.add(Action.COPY_URL);
            SocialPost post = feedItem.getPost();
            if (post != null) {
                actions.add(Action.LIKE);
                actions.add(Action.REPOST);
            }

            // Exactly one overflow action is appended, chosen in this order: sponsored content, no
            // post, own post, reposted, any other post. Example: a post by another user, not
            // reposted and not sponsored, gives SAVE, SHARE, COPY_URL, LIKE, REPOST, REPORT.
            Action overflowTypeAction;
            // Sponsored content takes precedence even when a post is present, and it adds two
            // extra menu actions.
            if (feedItem.getSpoc() != null) {
                overflowTypeAction = Action.HIDE;
                actions.add(Action.ABOUT_SPOC);
                actions.add(Action.HIDE_ALL_SPOCS);
            } else if (post == null) {
                overflowTypeAction = Action.HIDE;
            } else {
                if (post.getProfile().isCurrentUser()) {
                    overflowTypeAction = Action.DELETE_POST;
                } else if (post.isReposted()) {
                    overflowTypeAction = Action.REMOVE_REPOST;
                } else {
                    overflowTypeAction = Action.REPORT;
                }
            }
            actions.add(overflowTypeAction);
            return actions;
        }
    }


    public interface ActionEnabler {
        /**
         * bind shows the save, like and repost buttons only when their action is in this list, and
         * the overflow menu checks the list for its optional entries.
         */
        List<Action> getAvailableActions2(FeedItem feedItem);
    }

    private class ClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Without a listener, clicks do nothing here.
            if (actionListener == null) return;
            FeedItemActionsView self = FeedItemActionsView.this;
            if (v == saveButton) {
                // Each button's displayed state is replaced by the listener's return value rather
                // than flipped locally.
                boolean saved = actionListener.onSaveClicked(self);
                saveButton.setAsSaved(saved);
            } else if (v == menuButton) {
                actionListener.onMenuClicked(self, v);
            } else if (v == likeButton) {
                boolean liked = actionListener.onLikeClicked(self);
                likeButton.setChecked(liked);
            } else if (v == repostButton) {
                boolean reposted = actionListener.onRepostClicked(self);
                repostButton.setChecked(reposted);
            }
        }
    }

    /**
     * The boolean results are the saved, liked or reposted state that the button should show after
     * the click.
     */
    public interface ActionListener {
        boolean onSaveClicked(FeedItemActionsView view);
        boolean onLikeClicked(FeedItemActionsView view);
        boolean onRepostClicked(FeedItemActionsView view);

        void onMenuClicked(FeedItemActionsView view, View anchor);
    }

    /**
     * Handles all the default action events.
     */
    public static class ActionHandler implements PopupMenu.OnMenuItemClickListener, ActionListener {

        /**
         * The view this handler was built for; menu item clicks act on it, while the listener
         * callbacks act on the view passed in.
         */
        private final FeedItemActionsView actionsView;

        public ActionHandler(FeedItemActionsView view) {
            this.actionsView = view;
        }

        public UiContext getUiContext() {
            return actionsView.getUiContext();
        }

        @Override
        public boolean onLikeClicked(FeedItemActionsView view) {
            SocialPost post = view.getFeedItem().getPost();
            // Flips the post's current liked state, sends it and returns the new state for the
            // button. A post is required here; with the default enabler, the like button is
            // visible only when one exists.
            boolean liked = !post.isLiked();
            new LikeAction(liked, post, getUiContext()).send();
            return liked;
        }

        @Override
        public boolean onRepostClicked(FeedItemActionsView view) {
            SocialPost post = view.getFeedItem().getPost();
            Item2 item = view.getFeedItem().getItem();

            // The state from before the click is passed to removeOrRepost and is also returned, so
            // the button shows that pre-click state.
            boolean isRepost = post.isReposted();

            ActivityHost activity = ActivityHost.from(view.getContext());
            ShareLauncher.removeOrRepost(isRepost, activity, post, item, getUiContext());
            return isRepost;
        }

        @Override
        public boolean onSaveClicked(FeedItemActionsView view) {
            FeedItem feedItem = view.getFeedItem();
            Item2 item = feedItem.getItem();

            int status = item.getStatus();
            // Any nonzero status saves the item, attaches the post when there is one, and reports
            // the item as saved. Status 0 deletes the item and reports it as unsaved.
            if (status != 0) {
                AddAction action = new AddAction(
                        item.getStatus() == 1,
                        item,
                        getUiContext());
                if (feedItem.getPost() != null) {
                    action.setPost(feedItem.getPost());
                }
                action.send();
                return true;
            } else {
                new DeleteItemAction(item, getUiContext()).send();
                return false;
            }
        }

        @Override
        public void onMenuClicked(FeedItemActionsView view, View anchor) {
            // A new popup is built on every click from the actions that bind stored, and this
            // handler receives the item clicks.
            PopupMenu popup = new PopupMenu(view.getContext(), anchor);
            Menu menu = popup.getMenu();
            popup.setOnMenuItemClickListener(this);

            List<Action> actions = view.getAvailableActions();
            // Items appear in the order added: the single overflow action, then SHARE and
            // COPY_URL, which are added unconditionally, then the two sponsored entries when they
            // are available.
            addIfAvailable(menu, Action.HIDE, actions);
            addIfAvailable(menu, Action.REMOVE_REPOST, actions);
            addIfAvailable(menu, Action.DELETE_POST, actions);
            addIfAvailable(menu, Action.REPORT, actions);
            addItem(menu, Action.SHARE);
            addItem(menu, Action.COPY_URL);
            addIfAvailable(menu, Action.ABOUT_SPOC, actions);
            addIfAvailable(menu, Action.HIDE_ALL_SPOCS, actions);

            popup.show();
        }

        private void addIfAvailable(Menu menu, Action action, List<Action> available) {
            // Requires bind to have run, since available is the list bind stored.
            if (available.contains(action)) {
                addItem(menu, action);
            }
        }

        private void addItem(Menu menu, Action action) {
            // Action.id becomes the menu item id that onMenuItemClick dispatches on, and titleRes
            // becomes its label. With no group or order set, items keep their insertion order.
            menu.add(Menu.NONE, action.id, Menu.NONE, action.titleRes);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            // HIDE and REPORT share one handler, which chooses between hiding and reporting by
            // whether the item is sponsored.
            if (itemId == Action.HIDE.id
                    || itemId == Action.REPORT.id) {
                reportOrHide(actionsView);
                return true;
            } else if (itemId == Action.DELETE_POST.id) {
                deletePost(actionsView);
                return true;
            } else if (itemId == Action.REMOVE_REPOST.id) {
                // Removing a repost reuses the repost button's path, and its return value is
                // ignored here.
                onRepostClicked(actionsView);
                return true;
            } else if (itemId == Action.COPY_URL.id) {
                copyUrl(actionsView);
                return true;
            } else if (itemId == Action.SHARE.id) {
                share(actionsView);
                return true;
            } else if (itemId == Action.ABOUT_SPOC.id) {
                aboutSpoc(actionsView);
                return true;
            } else if (itemId == Action.HIDE_ALL_SPOCS.id) {
                hideAllSpocs(actionsView);
                return true;
            }
            // Unknown ids return false, so the click is not consumed.
            return false;
        }

        public void deletePost(FeedItemActionsView view) {
            new DeletePostAction(view.getFeedItem(), getUiContext()).send();
        }

        public void reportOrHide(FeedItemActionsView view) {
            final FeedItem feedItem = view.getFeedItem();

            // Sponsored content is reported with a null reason right away. The user is then asked
            // whether to hide sponsored content, and the negative button only dismisses the
            // dialog.
            if (feedItem.getSpoc() != null) {
                new ReportFeedItemAction(feedItem, null, getUiContext()).send();
                new AlertDialog.Builder(view.getContext())
                        .setTitle(R.string.hide_spoc_prompt_t)
                        .setMessage(R.string.hide_spoc_prompt_m)
                        .setPositiveButton(R.string.hide_spoc_prompt_b_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                App.sponsoredContent().hide(
                                    view.getContext(),
                                    "sp"
                                );
                            }
                        })
                        .setNegativeButton(R.string.ac_not_now, null)
                        .show();
            } else {
                // Four report reasons are followed by a smaller, styled last entry that leads to
                // help; reasonAt depends on this order.
                final CharSequence[] reportOptions = new CharSequence[] {
                        view.getResources().getString(R.string.feed_report_option_quality),
                        view.getResources().getString(R.string.feed_report_option_seen),
                        view.getResources().getString(R.string.feed_report_option_offensive),
                        view.getResources().getString(R.string.feed_report_option_spam),
                        TextStyles.apply(view.getResources().getString(R.string.feed_report_why), new PlainStyleSpan().size(12.0F))
                };
                new AlertDialog.Builder(view.getContext())
                        .setTitle(R.string.feed_report_title)
                        .setItems(
                                reportOptions,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // With five entries, index 4 opens the help article, and
                                        // indices 0 to 3 map through reasonAt to a reason that is
                                        // sent with a thank-you toast.
                                        if (reportOptions.length - 1 == which) {
                                            // the last option opens the help article
                                            App.openUrl(
                                                    ActivityHost.from(view.getContext()),
                                                    "https://help.app.example/customer/portal/articles/2061219"
                                            );
                                        } else {
                                            ReportFeedItemAction.Reason reason = reasonAt(which);
                                            new ReportFeedItemAction(feedItem, reason, getUiContext()).send();
                                            Toast.makeText(view.getContext(), R.string.feed_report_thanks, Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    private ReportFeedItemAction.Reason reasonAt(int which) {
                                        switch (which) {
                                            case 0:
                                                return ReportFeedItemAction.Reason.LOW_QUALITY;
                                            case 1:
                                                return ReportFeedItemAction.Reason.SEEN;
                                            case 2:
                                                return ReportFeedItemAction.Reason.OFFENSIVE;
                                            case 3:
                                                return ReportFeedItemAction.Reason.SPAM;
                                        }
                                        // Not reached from the dialog, since the last index is
                                        // handled before reasonAt is called.
                                        return null;
                                    }
                                }
                        ).show();
            }
        }

        public void share(FeedItemActionsView view) {
            ActivityHost activity = ActivityHost.from(view.getContext());
            Item2 item = view.getFeedItem().getItem();
            String itemUrl = getShareUrl(view.getFeedItem());
            String title = item.getTitle();
            String excerpt = item.getExcerpt();
            // Items without a top image are shared with a null image URL.
            String imageUrl = item.getTopImage() == null ? null : item.getTopImage().getSrc();
            ShareActions.share(activity, itemUrl, title, excerpt, imageUrl, null, getUiContext());
        }

        public void copyUrl(FeedItemActionsView view) {
            // The link is copied with the nm_link string as its clipboard label.
            com.garlelio.util.android.Clipboard.from(view.getContext())
                    .copy(getShareUrl(view.getFeedItem()), view.getContext().getString(R.string.nm_link));
        }

        private String getShareUrl(FeedItem feedItem) {
            SocialPost post = feedItem.getPost();
            // Items with a post share the post's link; all others share a link built from the
            // item's URL.
            if (post != null) {
                return ShareLinks.forPost(feedItem, post).toString();
            } else {
                return ShareLinks.forUrl(feedItem.getItem().getUrl(), true).toString();
            }
        }

        public void aboutSpoc(FeedItemActionsView view) {
            ActivityHost activity = ActivityHost.from(view.getContext());
            // Opens a fixed page about sponsored posts in the host activity.
            App.openUrl(activity, "https://app.example/about-sponsored-posts");
        }

        public void hideAllSpocs(FeedItemActionsView view) {
            // Hides sponsored content at once, without the confirmation that reportOrHide shows.
            App.sponsoredContent().hide(
                    ActivityHost.from(view.getContext()),
                    "sp"
            );
        }
    }

    /**
     * Actions available on a feed item; those with an id can be shown in the overflow menu.
     */
    public enum Action {
        /**
         * The three button actions use the no-argument constructor, so their id and titleRes are 0
         * and onMenuClicked never adds them to the menu.
         */
        SAVE,
        LIKE,
        REPOST,
        /**
         * Menu ids run from 1 to 8 and must stay unique, since onMenuItemClick matches on them.
         */
        HIDE(1, R.string.feed_menu_hide),
        REPORT(2, R.string.feed_menu_report),
        REMOVE_REPOST(3, R.string.feed_menu_unrepost),
        DELETE_POST(4, R.string.feed_menu_delete),
        SHARE(5, R.string.feed_menu_share),
        COPY_URL(6, R.string.feed_menu_copy),
        ABOUT_SPOC(7, R.string.feed_menu_about_sponsored),
        HIDE_ALL_SPOCS(8, R.string.feed_menu_hide_sponsored);

        public final int id;
        public final int titleRes;

        Action() {
            id = 0;
            titleRes = 0;
        }
        Action(int id, int title) {
            this.id = id;
            this.titleRes = title;
        }
    }

}
