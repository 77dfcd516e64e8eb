/*
 * Wraps a Group.Builder as a Setter: set casts its Object argument to Color and passes it to
 * setColor, throwing ClassCastException for other types.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for Color's contained in an Group.Builder. */
final class GroupColorSetter implements Setter {

    static Setter of(Group.Builder value) { return new GroupColorSetter(value); }

    private final Group.Builder builder;

    private GroupColorSetter(Group.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setColor((Color) value);
    }
}
