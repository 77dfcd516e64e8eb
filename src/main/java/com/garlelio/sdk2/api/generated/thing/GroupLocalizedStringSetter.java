/*
 * Wraps a Group.Builder as a Setter: set casts its Object argument to LocalizedString and passes
 * it to setDesc, throwing ClassCastException for any other type.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for LocalizedString's contained in an Group.Builder. */
final class GroupLocalizedStringSetter implements Setter {

    static Setter of(Group.Builder value) { return new GroupLocalizedStringSetter(value); }

    private final Group.Builder builder;

    private GroupLocalizedStringSetter(Group.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setDesc((LocalizedString) value);
    }
}
