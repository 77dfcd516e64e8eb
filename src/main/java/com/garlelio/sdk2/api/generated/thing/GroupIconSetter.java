/*
 * Wraps a Group.Builder as a Setter: set casts its Object argument to Icon and passes it to
 * setIcons, throwing ClassCastException for other types.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for Icon's contained in an Group.Builder. */
final class GroupIconSetter implements Setter {

    static Setter of(Group.Builder value) { return new GroupIconSetter(value); }

    private final Group.Builder builder;

    private GroupIconSetter(Group.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setIcons((Icon) value);
    }
}
