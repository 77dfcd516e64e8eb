/*
 * Wraps an ImpressionInfoDisplay.Builder as a Setter: of binds the builder once, and set casts its
 * Object argument to ImpressionInfoFormat and passes it to setFormat, throwing ClassCastException
 * for any other type.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for ImpressionInfoFormat's contained in an ImpressionInfoDisplay.Builder. */
final class ImpressionInfoDisplayFormatSetter implements Setter {

    static Setter of(ImpressionInfoDisplay.Builder value) { return new ImpressionInfoDisplayFormatSetter(value); }

    private final ImpressionInfoDisplay.Builder builder;

    private ImpressionInfoDisplayFormatSetter(ImpressionInfoDisplay.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setFormat((ImpressionInfoFormat) value);
    }
}
