/*
 * Item action named "left_item" that can be built from an item or a URL, always reports result
 * code 1 and records nothing to the action log.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.item.Item2;

public class LeftItemAction extends ItemAction {

    public LeftItemAction(Item2 item, UiContext uiContext) {
        // Both constructors pass the same two false flags, so the item and URL forms differ only
        // in how the target is identified.
        super("left_item", item, false, false, uiContext);
    }

    public LeftItemAction(String url, UiContext uiContext) {
        super("left_item", url, false, false, uiContext);
    }

    @Override
    protected int resultCode() {
        return 1;
    }

    @Override
    public void recordTo(ActionLog actionLog) {
        // Do nothing
    }

}
