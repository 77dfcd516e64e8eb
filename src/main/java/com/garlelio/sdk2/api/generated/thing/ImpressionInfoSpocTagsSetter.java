/*
 * Wraps an ImpressionInfo.Builder as a Setter: set casts its Object argument to SpocTags and
 * passes it to setTags, throwing ClassCastException for any other type.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for SpocTags's contained in an ImpressionInfo.Builder. */
final class ImpressionInfoSpocTagsSetter implements Setter {

    static Setter of(ImpressionInfo.Builder value) { return new ImpressionInfoSpocTagsSetter(value); }

    private final ImpressionInfo.Builder builder;

    private ImpressionInfoSpocTagsSetter(ImpressionInfo.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setTags((SpocTags) value);
    }
}
