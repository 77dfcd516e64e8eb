/*
 * Wraps an ImpressionInfoDisplay.Builder as a Setter: of binds the builder once, and set casts its
 * Object argument to Image and passes it to setImage, throwing ClassCastException for any other
 * type.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for Image's contained in an ImpressionInfoDisplay.Builder. */
final class ImpressionInfoDisplayImageSetter implements Setter {

    static Setter of(ImpressionInfoDisplay.Builder value) { return new ImpressionInfoDisplayImageSetter(value); }

    private final ImpressionInfoDisplay.Builder builder;

    private ImpressionInfoDisplayImageSetter(ImpressionInfoDisplay.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setImage((Image) value);
    }
}
