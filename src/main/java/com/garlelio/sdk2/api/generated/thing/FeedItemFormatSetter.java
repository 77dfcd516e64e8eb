/*
 * Wraps a FeedItem.Builder as a Setter: set casts its Object argument to FeedItemFormat and passes
 * it to setFormat, throwing ClassCastException for any other type.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for FeedItemFormat's contained in an FeedItem.Builder. */
final class FeedItemFormatSetter implements Setter {

    static Setter of(FeedItem.Builder value) { return new FeedItemFormatSetter(value); }

    private final FeedItem.Builder builder;

    private FeedItemFormatSetter(FeedItem.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setFormat((FeedItemFormat) value);
    }
}
