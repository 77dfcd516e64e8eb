package com.garlelio.app.add.v2;

import a.a.d.e_2;

import com.garlelio.app.add.IntentItem;

/**
 * Opens the tag sheet for the item paired with a tag click.
 */
final class ItemSavedAction implements e_2 {

    private final AddContract.View2 view;

    private ItemSavedAction(AddContract.View2 view) {
        this.view = view;
    }

    static e_2 create(AddContract.View2 view) {
        return new ItemSavedAction(view);
    }

    @Override public void a(Object object) {
        view.showTagSheet((IntentItem)object);
    }

}
