/*
 * Consumer for the share-click stream that opens the editor for each emitted value. It casts each
 * value to IntentItem, so the stream must emit only items.
 */
package com.garlelio.app.add.v2;

import io.reactivex.functions.Consumer;

import com.garlelio.app.add.IntentItem;

final class ItemEditAction implements Consumer {

    private final AddContract.View2 view;

    private ItemEditAction(AddContract.View2 view) {
        this.view = view;
    }

    static Consumer create(AddContract.View2 view) {
        return new ItemEditAction(view);
    }

    @Override public void accept(Object object) {
        view.showEditor((IntentItem)object);
    }

}
