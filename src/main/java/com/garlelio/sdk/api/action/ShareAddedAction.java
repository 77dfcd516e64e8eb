package com.garlelio.sdk.api.action;

import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.SharedItem2;

/**
 * {@link com.garlelio.sdk.api.Api} action for confirming that the recipient of a share accepted the invite and added
 * the associated article to their list.
 */
public class ShareAddedAction extends ShareItemAction {

    private boolean wasAdded; // True if this action also triggers a normal add.

    public ShareAddedAction(SharedItem2 shareItem, Item2 item, UiContext uiContext) {
        // The flag is read before resultCode() runs, so it reflects whether the item was still in
        // the inbox (status 3) when the action was created.
        super("share_added", shareItem, item, item.getStatus() == 3, uiContext);
    }

    @Override
    protected int resultCode() {
        int resultCode;

        // Set share status to added.
        shareItem.setStatus(1);

        // Set time_added field
        item.applyUpdate(createTimeAddedUpdate(
                (long) (System.currentTimeMillis() / 1000.0)
        ));

        // If item is in inbox, update its state
        if (item.getStatus() == 3) {
            // wasAdded is set only here, so recordTo() logs a normal add only if it runs after
            // resultCode() has moved the item out of the inbox.
            wasAdded = true;
            item.setStatus(0);
            resultCode = 3;
        } else {
            // Nothing else to do for inbox_types other than inbox.
            resultCode = 2;
        }

        return resultCode;
    }

    @Override
    public void recordTo(ActionLog actionLog) {
        if (wasAdded) {
            actionLog.recordItemAdded(item, false);
        } else {
            actionLog.recordShareAdded(shareItem, item);
        }
    }
}
