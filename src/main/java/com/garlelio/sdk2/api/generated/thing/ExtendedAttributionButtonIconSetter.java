/*
 * Adapts an ExtendedAttributionButton.Builder to the generic Setter interface: of wraps the
 * builder, and set casts the incoming Object to Icon and passes it to setIcons, so any other type
 * throws ClassCastException.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for Icon's contained in an ExtendedAttributionButton.Builder. */
final class ExtendedAttributionButtonIconSetter implements Setter {

    static Setter of(ExtendedAttributionButton.Builder value) { return new ExtendedAttributionButtonIconSetter(value); }

    private final ExtendedAttributionButton.Builder builder;

    private ExtendedAttributionButtonIconSetter(ExtendedAttributionButton.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setIcons((Icon) value);
    }
}
