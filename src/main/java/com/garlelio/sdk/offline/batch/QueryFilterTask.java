package com.garlelio.sdk.offline.batch;

import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemList;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.sdk.item.adapter.ItemQuery;
import com.garlelio.sdk.offline.cache.OfflineSource;
import com.garlelio.sdk.tags.Tag2;
import com.garlelio.sdk.tags.TagManager;

/**
 * Task to get all items with a tag and save them offline
 */
public class QueryFilterTask extends OfflineTask {

    private String text;

    public QueryFilterTask(String text, OfflineSource source) {
        super(source);
        // Text is stored lower-cased; a null text stays null.
        this.text = text != null ? text.toLowerCase() : null;
    }

    @Override
    protected void execute() throws Exception {
        ItemQuery query = getQuery();

        Tag2 tag = TagManager.get().getTag(text);
        boolean hasTag = tag != null;
        // When the text names a known tag, comparisons use the tag's stored name instead of the
        // lower-cased input.
        if (hasTag) {
            text = tag.getName();
        }

        ItemList items = ItemLoader.load(query.getSelection(), source, this);
        if (items == null) {
            // We cancelled
            return;
        }

        // Loop through our fetched items to see if they contain the given tag, and if so, save them
        final int size = items.size();
        for (int i = 0; i < size; i++) {
            Item2 item = items.get(i);
            String lcText = item.getTag();
            // Check if this item is tagged with this tag
            boolean needsToBeSaved = false;
            // Without a known tag, the item's tag is matched against the text directly. Otherwise
            // the item's tag is resolved and its name is compared.
            if (!hasTag && lcText.equals(text)) {
                // The item's tag matches the text directly
                needsToBeSaved = true;
            } else {
                Tag2 urlTag = TagManager.get().getTag(lcText);
                if (urlTag != null) {
                    if (urlTag.getName().equals(text)) {
                        // The tag of this item is equal to the given tag so download this item
                        needsToBeSaved = true;
                    }
                }
            }

            if (needsToBeSaved) {
                save(item, 1, 3, true, false);
            }
        }
    }
}
