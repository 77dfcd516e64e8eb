package com.garlelio.app.share;

import android.os.Bundle;

import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemImage;

/**
 * What is being shared, kept in a Bundle so it travels between screens.
 */
public class ShareData {

    private ShareData() {}

    public static class Item {
        private final Bundle bundle;

        public Item(Bundle bundle) {
            // A null bundle gives an empty item, whose getters all return null.
            this.bundle = bundle != null ? bundle : new Bundle();
        }

        /**
         * Any argument may be null; it is stored as a null entry and read back as null.
         */
        public Item(String url, String title, String topic, String snapshotUrl, String message) {
            this(new Bundle());
            bundle.putString("url", url);
            bundle.putString("title", title);
            bundle.putString("topic", topic);
            bundle.putString("snapshot_url", snapshotUrl);
            bundle.putString("message", message);
        }

        /** An item of the list, with the passage of it the user quotes (or null). */
        public Item(Item2 item, String quote) {
            // A list item has no snapshot url or message, and the quote may be null as well.
            this(item.getUrl(), item.getTitle(), item.getTopic(), null, null);
            bundle.putString("item_id", item.getItemId());
            bundle.putString("quote", quote);
            ItemImage image = item.getTopImage();
            // image_url is set only when the item has a top image, so getImageUrl returns null
            // otherwise.
            if (image != null) bundle.putString("image_url", image.getSrc());
        }

        public String getUrl() {
            return bundle.getString("url");
        }

        public String getTitle() {
            return bundle.getString("title");
        }

        public String getTopic() {
            return bundle.getString("topic");
        }

        public String getSnapshotUrl() {
            return bundle.getString("snapshot_url");
        }

        public String getMessage() {
            return bundle.getString("message");
        }

        public String getItemId() {
            return bundle.getString("item_id");
        }

        public String getQuote() {
            return bundle.getString("quote");
        }

        public String getImageUrl() {
            return bundle.getString("image_url");
        }

        public Bundle toBundle() {
            // A shallow copy: the receiver can add or remove keys without changing this item.
            return new Bundle(bundle);
        }
    }
}
