package com.garlelio.sdk.api.action;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.item.Item2;
import com.garlelio.util.json.JsonUtil;

/**
 * {@link com.garlelio.sdk.api.Api} action that tracks impressions for items in a list
 */
public class ListItemImpressionAction extends BaseAction {


    public ListItemImpressionAction(ArrayNode impressions, UiContext uiContext) {
        super("list_item_impression", uiContext);
        // Each element is usually an object built by createImpression().
        json.put("impressions", impressions);
    }

    /**
     * @param item The item being seen
     * @param timeMs The time when it was seen
     * @param cxtIndex The index of the item within the UI context where it was seen
     */
    public static ObjectNode createImpression(Item2 item, long timeMs, int cxtIndex) {
        ObjectNode o = JsonUtil.newObject();
        // A null item gives an impression that holds only cxt_index and time.
        if (item != null) {
            o.put("item_id", item.getItemId());
            o.put("url", item.getUrl());
        }
        // For example, the first item in the context, at index 0, is sent as 1.
        o.put("cxt_index", cxtIndex+1); // sent 1-based
        // Sent in milliseconds, exactly as passed in.
        o.put("time", timeMs);
        return o;
    }

}
