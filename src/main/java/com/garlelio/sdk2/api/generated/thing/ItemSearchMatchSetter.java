/*
 * Wraps an Item.ItemBuilder as a Setter: set casts its Object argument to SearchMatch and passes
 * it to setSearchMatch, throwing ClassCastException for any other type.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for SearchMatch's contained in an Item.ItemBuilder. */
final class ItemSearchMatchSetter implements Setter {

    static Setter of(Item.ItemBuilder value) { return new ItemSearchMatchSetter(value); }

    private final Item.ItemBuilder builder;

    private ItemSearchMatchSetter(Item.ItemBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setSearchMatch((SearchMatch) value);
    }
}
