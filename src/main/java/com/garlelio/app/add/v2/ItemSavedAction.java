/*
 * Consumer for the tag-click stream that opens the tag sheet for each emitted value. It casts each
 * value to IntentItem, so the stream must emit only items.
 */
package com.garlelio.app.add.v2;

import io.reactivex.functions.Consumer;

import com.garlelio.app.add.IntentItem;

final class ItemSavedAction implements Consumer {

    private final AddContract.View2 view;

    private ItemSavedAction(AddContract.View2 view) {
        this.view = view;
    }

    static Consumer create(AddContract.View2 view) {
        return new ItemSavedAction(view);
    }

    @Override public void accept(Object object) {
        view.showTagSheet((IntentItem)object);
    }

}
