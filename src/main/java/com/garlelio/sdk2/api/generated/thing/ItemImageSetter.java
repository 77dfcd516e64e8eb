/*
 * Wraps an Item.ItemBuilder as a Setter: set casts its Object argument to Image and passes it to
 * setImage, throwing ClassCastException for other types.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for Image's contained in an Item.ItemBuilder. */
final class ItemImageSetter implements Setter {

    static Setter of(Item.ItemBuilder value) { return new ItemImageSetter(value); }

    private final Item.ItemBuilder builder;

    private ItemImageSetter(Item.ItemBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setImage((Image) value);
    }
}
