/*
 * Replaces an item's tags with a new list, overwriting rather than adding, both on the held item
 * and in stored data.
 */
package com.garlelio.sdk.api.action;

import com.garlelio.sdk.data.edit.DataEditor;
import com.garlelio.sdk.item.Item2;

import java.util.ArrayList;

public class TagsReplaceAction extends TagsAction {

    public TagsReplaceAction(String itemId, ArrayList<String> tags, UiContext view) {
        super("tags_replace", itemId, tags, view);
        setItemId(itemId);
    }

    @Override
    protected int getUpdateType() {
        // With no held item nothing is changed here and type 3 is returned instead of 4.
        if (item != null) {
            // Clear tags so that applying the update does
            // not add to existing tags, instead it overwrites tags.
            item.setTags(null);
            for(String tag : this.tags) {
                item.addTag(tag);
            }
            return 4;
        }
        return 3;
    }

    @Override
    public void applyTo(DataEditor editor) {
        String itemId = resolveItemId(editor);
        if (Item2.isValidId(itemId)) {
            editor.clearItemTags(itemId);
            editor.addItemTags(getTags(), itemId);
        } else {
            editor.addKnownTags(this.getTags());
        }
    }
}
