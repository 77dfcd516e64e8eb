/*
 * Wraps an ImpressionInfo.Builder as a Setter: of binds the builder once, and set casts its Object
 * argument to ImpressionInfoDisplay and passes it to setDisplay, throwing ClassCastException for
 * any other type.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for ImpressionInfoDisplay's contained in an ImpressionInfo.Builder. */
final class ImpressionInfoDisplaySetter implements Setter {

    static Setter of(ImpressionInfo.Builder value) { return new ImpressionInfoDisplaySetter(value); }

    private final ImpressionInfo.Builder builder;

    private ImpressionInfoDisplaySetter(ImpressionInfo.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setDisplay((ImpressionInfoDisplay) value);
    }
}
