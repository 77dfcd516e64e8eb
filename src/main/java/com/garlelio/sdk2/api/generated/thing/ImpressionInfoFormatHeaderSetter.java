/*
 * Wraps an ImpressionInfoFormat.Builder as a Setter: of binds the builder once, and set casts its
 * Object argument to ImpressionInfoHeader and passes it to setHeader, throwing ClassCastException
 * for any other type.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for ImpressionInfoHeader's contained in an ImpressionInfoFormat.Builder. */
final class ImpressionInfoFormatHeaderSetter implements Setter {

    static Setter of(ImpressionInfoFormat.Builder value) { return new ImpressionInfoFormatHeaderSetter(value); }

    private final ImpressionInfoFormat.Builder builder;

    private ImpressionInfoFormatHeaderSetter(ImpressionInfoFormat.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setHeader((ImpressionInfoHeader) value);
    }
}
