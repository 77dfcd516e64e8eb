package com.garlelio.app.add.v2;

import a.a.d.e_2;

import com.garlelio.app.add.IntentItem;

/**
 * Opens the editor for the item paired with a share click.
 */
final class ItemEditAction implements e_2 {

    private final AddContract.View2 view;

    private ItemEditAction(AddContract.View2 view) {
        this.view = view;
    }

    static e_2 create(AddContract.View2 view) {
        return new ItemEditAction(view);
    }

    @Override public void a(Object object) {
        view.showEditor((IntentItem)object);
    }

}
