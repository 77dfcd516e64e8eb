/*
 * Clears all offline content: every item's offline_text and offline_web columns are set to 0, both
 * asset tables are emptied, and then offline state is reset and item listeners are notified.
 */
package com.garlelio.sdk.db.task;

public class ClearOfflineTask extends ActionLog {

    public ClearOfflineTask() {
        persistent = true;
    }

    @Override
    protected void performTask() throws Exception {
        // Pooled two-slot array; both slots are overwritten before use.
        Object[] args = obtainArgs(2);
        args[0] = 0;
        args[1] = 0;
        db.execSQL("UPDATE items SET offline_text = ?, offline_web = ? ", args);

        db.execSQL("DELETE FROM assets_users");
        db.execSQL("DELETE FROM assets");

        resetOfflineState();
        notifyItemsChanged();
        dataChanged = true;
    }
}
