/*
 * Wraps a FeedItemFormat.Builder as a Setter: set casts its Object argument to LinkedText and
 * passes it to setTileHeader, throwing ClassCastException for any other type.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for LinkedText's contained in an FeedItemFormat.Builder. */
final class FeedItemFormatTextSetter implements Setter {

    static Setter of(FeedItemFormat.Builder value) { return new FeedItemFormatTextSetter(value); }

    private final FeedItemFormat.Builder builder;

    private FeedItemFormatTextSetter(FeedItemFormat.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setTileHeader((LinkedText) value);
    }
}
