/*
 * Runs a multi-select session on a list. attach binds to the view's selection host, turns
 * selection mode on and sets the action buttons from the list's query. The host then reports taps
 * through onItemTapped, which keeps selectedItems and refreshes the view's counts and flags. An
 * action method turns the selection into per-item actions, sends them, shows a result or an undo
 * bar, and calls cleanup, which empties the state, releases the host and tells the view it
 * finished. Since cleanup nulls the host, every action and detach needs a prior attach.
 */
package com.garlelio.app.list;

import com.garlelio.app.undo.UndoHelper;
import com.garlelio.app.list.view.common.CellAssets;
import com.garlelio.sdk.api.action.AddAction;
import com.garlelio.sdk.api.action.ArchiveAction;
import com.garlelio.sdk.api.action.DeleteItemAction;
import com.garlelio.sdk.api.action.FavoriteAction;
import com.garlelio.sdk.api.action.ItemAction;
import com.garlelio.sdk.api.action.TrackedAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.api.action.UndoArchiveAction;
import com.garlelio.sdk.api.action.UndoDeleteAction;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.adapter.ItemQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Allows a view to interact with the selectable items in a {@link ItemSelectionHost} through a
 * fixed set of actions.
 *
 * The state is cleared once an action was taken or the view was detached. The next {@link
 * #attach()} starts fresh.
 */
class ItemActionHandler implements CellAssets.SelectionListener {

    /**
     * The handler only pushes enabled flags, counts and results into this view, and reads the
     * selection host from it once per attach.
     */
    interface ItemActionView {
        ItemSelectionHost getSelectionHost();

        void setActionsEnabled(boolean enabled);

        void setMenuEnabled(boolean enabled);

        void setFavoriteEnabled(boolean enabled);

        void setAddEnabled(boolean enabled);

        void setArchiveEnabled(boolean enabled);

        void setHasUnread(boolean has);

        void setHasFavorites(boolean has);

        void setSelectionActive(boolean active);

        void showActionResult(ItemActionType action, int count);

        void setSelectedCount(int count);

        void addTags(ArrayList<String> itemIds, ArrayList<UiContext> uiContexts);

        /**
         * Called when the handler has cleaned up its state.
         */
        void onFinished();
    }

    /**
     * ADD_TAGS never goes through createAction; addTags hands the ids to the view directly.
     */
    enum ItemActionType {
        ARCHIVE, ADD, FAVORITE, UNFAVORITE, DELETE, ADD_TAGS
    }

    private enum ActionFeedback {
        /**
         * Reports the result of the action to the view.
         */
        SHOW_IN_VIEW,
        /**
         * Shows an undo bar after the action.
         */
        UNDO_BAR
    }

    private final ItemActionView view;
    private ItemSelectionHost host;
    /**
     * Selected items keyed by item id, filled and emptied by onItemTapped and cleared by cleanup.
     */
    private final Map<String, Item2> selectedItems = new HashMap<>();

    ItemActionHandler(ItemActionView view) {
        this.view = view;
    }

    void attach() {
        this.host = view.getSelectionHost();
        host.setSelectionListener(this);
        host.setSelectionMode(true);
        // Button availability depends only on the list's query, so it is set once per attach.
        // updateViewState then runs with an empty selection, which disables actions and the menu
        // until a tap.
        view.setFavoriteEnabled(canFavorite());
        view.setArchiveEnabled(canArchive());
        view.setAddEnabled(canAdd());
        updateViewState();
    }

    /**
     * Can't archive if the list is the archived list.
     */
    private boolean canArchive() {
        ItemQuery.ReadOnlyItemQuery query = host.getQuery2();
        // A query with no state filter, or one filtering on any state other than archived, allows
        // archiving.
        return !query.hasState() || query.getState().intValue() != ItemQuery.STATE_ARCHIVED;
    }

    /**
     * Can't unarchive if the list is the your list.
     */
    private boolean canAdd() {
        ItemQuery.ReadOnlyItemQuery query = host.getQuery2();
        // A query without a state filter allows add as well.
        return !query.hasState() || query.getState().intValue() != ItemQuery.STATE_UNREAD;
    }

    /**
     * Can't favorite if the list is the favorite list.
     */
    private boolean canFavorite() {
        return !host.getQuery2().isFavorites();
    }

    void detach() {
        cleanup();
    }

    void archive() {
        ItemQuery.ReadOnlyItemQuery originalQuery = host.getQuery2();
        // Only when the list filters on the unread state does archiving also toggle each item's
        // selection on the host.
        boolean unreadQuery = originalQuery.hasState() && originalQuery.getState().intValue() == ItemQuery.STATE_UNREAD;
        performAction(ItemActionType.ARCHIVE, unreadQuery, ActionFeedback.UNDO_BAR);
    }

    void add() {
        ItemQuery.ReadOnlyItemQuery originalQuery = host.getQuery2();
        // Only when the list filters on the archived state does adding also toggle each item's
        // selection on the host.
        boolean archiveQuery = originalQuery.hasState() && originalQuery.getState().intValue() == ItemQuery.STATE_ARCHIVED;
        performAction(ItemActionType.ADD, archiveQuery, ActionFeedback.SHOW_IN_VIEW);
    }

    void toggleFavorite() {
        // Outside the favorites list every selected item gets a favorite action, including items
        // that already are favorites. On the favorites list each item is unfavorited and its
        // selection toggled.
        if (canFavorite()) {
            performAction(ItemActionType.FAVORITE, false, ActionFeedback.SHOW_IN_VIEW);
        } else {
            performAction(ItemActionType.UNFAVORITE, true, ActionFeedback.SHOW_IN_VIEW);
        }
    }

    void delete() {
        // Delete always toggles each item's selection and offers an undo bar.
        performAction(ItemActionType.DELETE, true, ActionFeedback.UNDO_BAR);
    }

    void addTags() {
        // Tagging sends nothing itself. The ids and their UI contexts are filled in the same loop,
        // so index i of both lists refers to the same item, and the session then ends.
        final int count = selectedItems.size();
        ArrayList<String> itemIds = new ArrayList<>(count);
        ArrayList<UiContext> uiContexts = new ArrayList<>(count);
        for (Item2 item : selectedItems.values()) {
            itemIds.add(item.getId());
            uiContexts.add(createUiContext(item));
        }

        view.addTags(itemIds, uiContexts);
        cleanup();
    }

    private void performAction(ItemActionType actionType,
                               boolean includeSelectionChanges, ActionFeedback feedback) {
        // The copy is iterated and later used for the undo actions. Changes that onItemTapped
        // makes to selectedItems while the host toggles selections therefore leave the loop and
        // the undo list as they were.
        Map<String, Item2> originalItems = new HashMap<>(selectedItems);

        int count = originalItems.size();
        ArrayList<TrackedAction> actions = new ArrayList<>(count);

        for (Item2 currentItem : originalItems.values()) {
            if (includeSelectionChanges) {
                host.toggleSelection(currentItem);
            }
            actions.add(createAction(actionType, currentItem));
        }

        // The undo actions are made before the send sets a deleted item's status to 2.
        ArrayList<ItemAction> undoActions = createActions(actionType, originalItems);
        TrackedAction.sendAll(actions, true);

        // SHOW_IN_VIEW reports how many items were acted on. UNDO_BAR passes the prebuilt undo
        // list, which only archive and delete fill.
        switch (feedback) {
            case SHOW_IN_VIEW:
                view.showActionResult(actionType, count);
                break;
            case UNDO_BAR:
                UndoHelper.showUndo(undoActions);
                break;
        }

        host.setSelectionMode(false);

        cleanup();
    }

    private ItemAction createAction(ItemActionType actionType, Item2 currentItem) {
        switch (actionType) {
            case ARCHIVE:
                return new ArchiveAction(currentItem, createUiContext(currentItem));
            case ADD:
                return new AddAction(true, currentItem, createUiContext(currentItem));
            case FAVORITE:
                return new FavoriteAction(true, currentItem, createUiContext(currentItem));
            case UNFAVORITE:
                return new FavoriteAction(false, currentItem, createUiContext(currentItem));
            case DELETE:
                return new DeleteItemAction(currentItem, createUiContext(currentItem));
        }
        return null;
    }

    /**
     * Creates the actions that undo an archive or delete of the given items.
     */
    private ArrayList<ItemAction> createActions(ItemActionType actionType,
                                                Map<String, Item2> originalItems) {
        // Only ARCHIVE and DELETE add entries; any other type yields an empty list.
        int count = originalItems.size();
        ArrayList<ItemAction> actions = new ArrayList<>(count);

        for (Item2 currentItem : originalItems.values()) {
            if (actionType == ItemActionType.ARCHIVE) {
                actions.add(new UndoArchiveAction(currentItem, UiContext.from(UiTrigger.UNDO)));
            } else if (actionType == ItemActionType.DELETE) {
                // The undo for a delete carries the item's status from before the delete.
                actions.add(new UndoDeleteAction(currentItem, UiContext.from(UiTrigger.UNDO),
                        currentItem.getStatus()));
            }
        }
        return actions;
    }

    private UiContext createUiContext(Item2 item) {
        // Per-item actions and tag requests use the SELECTION trigger, while undo actions use
        // UNDO.
        return host.createUiContext(UiTrigger.SELECTION, item);
    }

    private void cleanup() {
        // After the clear, isItemSelected is false for every id until new taps arrive.
        selectedItems.clear();
        host.setSelectionListener(null);
        host.setSelectionMode(false);
        host = null;
        view.onFinished();
    }

    @Override
    public boolean isItemSelected(String itemId) {
        return selectedItems.containsKey(itemId);
    }

    @Override
    public void onItemTapped(String itemId, Item2 item, boolean selected) {
        // Repeating a tap with the same flag only overwrites or removes the same key, so
        // duplicates never raise the count.
        if (selected) {
            selectedItems.put(itemId, item);
        } else {
            selectedItems.remove(itemId);
        }
        updateViewState();
    }

    private void updateViewState() {
        final int selectedCount = selectedItems.size();
        int normalCount = 0;
        int favoriteCount = 0;
        for (Item2 item : selectedItems.values()) {
            // Status 0 counts toward setHasUnread and status 1 toward setHasFavorites; other
            // statuses count only in the total. For example, two items with status 0 and one with
            // status 2 give a count of 3, hasUnread true and hasFavorites false.
            switch (item.getStatus()) {
                case 0:
                    normalCount++;
                    break;
                case 1:
                    favoriteCount++;
                    break;
            }
        }

        view.setSelectedCount(selectedCount);
        view.setHasUnread(normalCount > 0);
        view.setHasFavorites(favoriteCount > 0);

        // With nothing selected, the active-selection state, the actions and the menu are all
        // switched off together.
        boolean hasSelection = selectedCount > 0;
        view.setSelectionActive(hasSelection);
        view.setActionsEnabled(hasSelection);
        view.setMenuEnabled(hasSelection);
    }

}
