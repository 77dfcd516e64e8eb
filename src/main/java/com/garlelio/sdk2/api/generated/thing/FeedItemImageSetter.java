/*
 * Wraps a FeedItem.Builder as a Setter: set casts its Object argument to Image and passes it to
 * setImage, throwing ClassCastException for any other type.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for Image's contained in an FeedItem.Builder. */
final class FeedItemImageSetter implements Setter {

    static Setter of(FeedItem.Builder value) { return new FeedItemImageSetter(value); }

    private final FeedItem.Builder builder;

    private FeedItemImageSetter(FeedItem.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setImage((Image) value);
    }
}
