/*
 * Wraps a Group.Builder as a Setter: set casts its Object argument to LocalizedString and passes
 * it to setName, throwing ClassCastException for any other type.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for LocalizedString's contained in an Group.Builder. */
final class GroupSecondLocalizedStringSetter implements Setter {

    static Setter of(Group.Builder value) { return new GroupSecondLocalizedStringSetter(value); }

    private final Group.Builder builder;

    private GroupSecondLocalizedStringSetter(Group.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setName((LocalizedString) value);
    }
}
