/*
 * Wraps one CellView as a list row and turns its taps, long presses and context-menu choices into
 * item actions. In selection mode a tap or long press flips the item's selected state in both the
 * cell and the ItemHost. Otherwise a tap opens the reader and a long press creates and shows a
 * CellActionMenu. Menu callbacks send archive, re-add, favorite and delete actions with a
 * UiContext that the host builds for the CONTEXT_MENU trigger. Archive and delete also offer an
 * undo, built with an UNDO-triggered context. The actionMenu field is shared: the long press
 * creates it, the callbacks hide it, and bind dismisses and drops it when the row is reused for
 * another item.
 */
package com.garlelio.sdk2.view.model.item;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.owen.AgainPro.R;
import com.garlelio.app.list.view.cell.CellView;
import com.garlelio.app.list.view.cell.menu.CellActionMenu;
import com.garlelio.app.list.view.cell.layout.BaseCellLayout;
import com.garlelio.app.reader.InternalReaderActivity;
import com.garlelio.app.share.ShareActions;
import com.garlelio.app.share.ShareLauncher;
import com.garlelio.app.tags.TagEditor;
import com.garlelio.app.undo.UndoHelper;
import com.garlelio.sdk.api.action.ArchiveAction;
import com.garlelio.sdk.api.action.DeleteItemAction;
import com.garlelio.sdk.api.action.FavoriteAction;
import com.garlelio.sdk.api.action.AddAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.api.action.UndoArchiveAction;
import com.garlelio.sdk.api.action.UndoDeleteAction;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemText;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk.util.ActivityHost;

/**
 * A view representing one item in a collection. Basically a wrapper for a CellView, with an
 * additional context menu.
 * <p/>
 * Handles navigation to the reader, archiving, deleting, etc.
 */
public class ListItemView extends RelativeLayout {

    /**
     * The only child view. It draws the item and reports every touch event to CellActionListener.
     */
    private final CellView cell;
    /**
     * Stays null until a long press outside selection mode. bind resets it to null.
     */
    private CellActionMenu actionMenu;
    /**
     * Every listener callback calls the host, so it must not be null.
     */
    private final ItemHost host;

    public ListItemView(Context context, ItemHost host) {
        super(context);
        this.host = host;
        cell = new CellView(context, new CellActionListener());
        addView(cell);
    }

    /**
     * Dismissing and dropping the menu before rebinding keeps a menu opened on the previous item
     * from staying up over the newly bound one.
     */
    public void bind(Item2 item, BaseCellLayout cellLayout, ItemText placeholderText) {
        if (actionMenu != null) {
            actionMenu.dismiss();
            actionMenu = null;
        }
        cell.bind(item, cellLayout, placeholderText);
    }

    @Override
    public void setSelected(boolean selected) {
        // Passes the state down so the cell's own selected look matches this container's.
        super.setSelected(selected);
        cell.setSelected(selected);
    }

    /**
     * Only hides the menu and keeps the reference, unlike bind, which dismisses it and sets it to
     * null. The null check covers menu callbacks that come when no menu was ever created.
     */
    private void hideMenu() {
        if (actionMenu != null) {
            actionMenu.hide();
        }
    }

    /**
     * Callbacks through which the row reads selection state, reports selection changes and gets
     * the UiContext attached to each action.
     */
    public interface ItemHost {

        /**
         * Decides what a tap and a long press do. isSelectionActive is only forwarded to the cell.
         */
        boolean isSelectionMode();

        boolean isSelectionActive();

        void setItemSelected(Item2 item, boolean isSelected);

        /**
         * @return {@link UiContext} that describes where the item view is
         */
        UiContext getUiContext(UiTrigger trigger, Item2 item);

    }

    /**
     * Receives every cell event. As an inner class it reads host and writes actionMenu of the
     * enclosing view.
     */
    private class CellActionListener implements CellView.CellListener {

        @Override
        public boolean isSelectionActive() {
            return host.isSelectionActive();
        }

        @Override
        public void onClick(CellView cellView, Item2 item, boolean isSelected) {
            // In selection mode a tap inverts the incoming state, so isSelected true gives false.
            // The cell and the host are both updated so they agree.
            if (host.isSelectionMode()) {
                boolean selected = !isSelected;
                cellView.setSelected(selected);
                host.setItemSelected(item, selected);
            } else {
                // Pending undo prompts are closed before going to the reader. The reader gets a
                // context with a null trigger. getContext must be an Activity, or the cast throws
                // ClassCastException.
                UndoHelper.hideAll();
                InternalReaderActivity.open((Activity) getContext(), item, host.getUiContext(null, item));
            }
        }

        @Override
        public void onLongClick(CellView cellView, Item2 item, BaseCellLayout cellLayout) {
            UndoHelper.hideAll();
            // In selection mode a long press acts as a tap, using the cell's current selected
            // state, so it toggles the selection.
            if (host.isSelectionMode()) {
                onClick(cellView, item, cellView.isSelected());
            } else {
                // The menu variant follows the cell's layout type. The menu is shown anchored to
                // the pressed cell.
                actionMenu = new CellActionMenu(getContext(), cellLayout.getLayoutType());
                actionMenu.show(cellView);
            }
        }

        @Override
        public void onTags(Item2 item, CellActionMenu menu, CellView itemView) {
            // The tag editor receives the item's url, id and current tags. getContext must be a
            // FragmentActivity for the cast on the next line.
            Bundle args = TagEditor.createArguments(item.getUrl(), item.getItemId(), item.getTags(),
                    host.getUiContext(UiTrigger.CONTEXT_MENU, item));
            TagEditor.show((FragmentActivity) getContext(), args);
            hideMenu();
        }

        @Override
        public void onArchive(Item2 item, CellActionMenu menu, CellView itemView) {
            hideMenu();
            // The archive is sent right away. Undo is offered afterwards as a separate
            // UndoArchiveAction with its own UNDO-triggered context.
            new ArchiveAction(item, host.getUiContext(UiTrigger.CONTEXT_MENU, item)).send();
            UndoHelper.showUndo(new UndoArchiveAction(item, host.getUiContext(UiTrigger.UNDO, item)));
        }

        @Override
        public void onReadd(Item2 item, CellActionMenu menu, CellView itemView) {
            hideMenu();
            // Sends the add request and confirms it with a short toast.
            new AddAction(true, item, host.getUiContext(UiTrigger.CONTEXT_MENU, item)).send();
            Toast.makeText(getContext(), R.string.ts_item_readded, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFavorite(Item2 item, CellActionMenu menu, CellView itemView) {
            hideMenu();
            // Requests the opposite of the item's current favorite state.
            new FavoriteAction(!item.isFavorite(), item, host.getUiContext(UiTrigger.CONTEXT_MENU, item)).send();
            int message = item.isFavorite()
                    ? R.string.ts_item_favorited
                    : R.string.ts_item_unfavorited;
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDelete(Item2 item, CellActionMenu menu, CellView itemView) {
            hideMenu();
            // The status is read before the delete is sent, so UndoDeleteAction receives the
            // status the item had before deletion.
            int status = item.getStatus();
            new DeleteItemAction(item, host.getUiContext(UiTrigger.CONTEXT_MENU, item)).send();
            UndoHelper.showUndo(new UndoDeleteAction(item, host.getUiContext(UiTrigger.UNDO, item), status));
        }

        @Override
        public void onShare(Item2 item, CellActionMenu menu, CellView itemView) {
            // The offline path is passed only when offline info exists, otherwise null. The
            // argument after it is always null here.
            OfflineItemInfo offlineInfo = item.getOfflineInfo();
            ShareActions.share(ActivityHost.from(getContext()), item.getUrl(), item.getTitle(),
                    item.getResolvedUrl(), offlineInfo != null ? offlineInfo.getPath() : null, null,
                    host.getUiContext(UiTrigger.CONTEXT_MENU, item));
            hideMenu();
        }

        @Override
        public void onShareLink(Item2 item, CellActionMenu menu, CellView itemView) {
            OfflineItemInfo offlineInfo = item.getOfflineInfo();
            // Same arguments as onShare, but routed through ShareLauncher.shareLink.
            ShareLauncher.shareLink(ActivityHost.from(getContext()), item.getUrl(), item.getTitle(),
                    item.getResolvedUrl(), offlineInfo != null ? offlineInfo.getPath() : null, null,
                    host.getUiContext(UiTrigger.CONTEXT_MENU, item));
            hideMenu();
        }
    }

}
