package com.garlelio.app.list.view.cell.menu;

import android.content.Context;
import android.view.Menu;
import android.widget.PopupMenu;

import com.owen.AgainPro.R;
import com.garlelio.app.list.view.cell.CellView;
import com.garlelio.sdk.item.Item2;

/**
 * The actions of a list item, shown as a menu at the item: tag, archive or re-add, favourite,
 * delete and share. Each goes to the cell's listener.
 */
public class CellActionMenu {

    private final Context context;
    private final int layoutType;
    private PopupMenu popup;

    public CellActionMenu(Context context, int layoutType) {
        this.context = context;
        this.layoutType = layoutType;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void show(CellView cell) {
        Item2 item = cell.getItem();
        CellView.CellListener listener = cell.getListener();
        // Each show builds a new popup and replaces the previous reference.
        popup = new PopupMenu(context, cell);
        Menu menu = popup.getMenu();
        // Ids 1 to 6 must match the cases in the click listener below. Archive (2) and re-add (3)
        // share order slot 1, and only one of them is added.
        menu.add(0, 1, 0, R.string.mu_add_tags);
        if (item.getStatus() == Item2.STATUS_ARCHIVED) {
            menu.add(0, 3, 1, R.string.lb_tooltip_readd);
        } else {
            menu.add(0, 2, 1, R.string.mu_archive);
        }
        // The label follows the current state, and id 4 goes to onFavorite either way.
        menu.add(0, 4, 2, item.isFavorite() ? R.string.mu_unfavorite : R.string.mu_favorite);
        menu.add(0, 5, 3, R.string.mu_delete);
        menu.add(0, 6, 4, R.string.ac_share);
        popup.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case 1: listener.onTags(item, this, cell); break;
                case 2: listener.onArchive(item, this, cell); break;
                case 3: listener.onReadd(item, this, cell); break;
                case 4: listener.onFavorite(item, this, cell); break;
                case 5: listener.onDelete(item, this, cell); break;
                // Share is id 6 and lands in the default case. This menu never calls onShareLink.
                default: listener.onShare(item, this, cell); break;
            }
            return true;
        });
        popup.show();
    }

    /** Takes the menu off the screen; it can be shown again. */
    public void hide() {
        if (popup != null) popup.dismiss();
    }

    /**
     * Unlike hide, this drops the popup, so a later hide does nothing until show runs again.
     */
    public void dismiss() {
        hide();
        popup = null;
    }
}
