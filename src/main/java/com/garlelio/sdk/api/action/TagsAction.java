/*
 * Base for item actions that send a list of tags. The list given at construction is kept in a
 * field and copied into the action's JSON as a "tags" array, which getTagsJson reads back.
 */
package com.garlelio.sdk.api.action;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.garlelio.util.json.JsonUtil;

import java.util.ArrayList;

/**
 * {@link com.garlelio.sdk.api.Api} action that sets a list of tags
 */
public abstract class TagsAction extends ItemAction {

    protected ArrayList<String> tags;

    public TagsAction(String actionName, String url, ArrayList<String> tags, UiContext uiContext) {
        super(actionName, url, true, false, uiContext);
        setTags(tags);
    }

    protected void setTags(ArrayList<String> tags) {
        this.tags = tags;
        // A null list sets the field to null but writes no "tags" entry to the JSON.
        if (tags == null) return;
        ArrayNode array = JsonUtil.newArray();
        for (String tag : tags) {
            array.add(tag);
        }
        json.put("tags", array);
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public ArrayNode getTagsJson() {
        return JsonUtil.getArray(json, "tags");
    }
}
