/*
 * Adapts an ExtendedAttribution.Builder to the generic Setter interface: of wraps the builder, and
 * set casts the incoming Object to ExtendedAttributionData and passes it to data, so any other
 * type throws ClassCastException.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for ExtendedAttributionData's contained in an ExtendedAttribution.Builder. */
final class ExtendedAttributionDataSetter implements Setter {

    static Setter of(ExtendedAttribution.Builder value) { return new ExtendedAttributionDataSetter(value); }

    private final ExtendedAttribution.Builder builder;

    private ExtendedAttributionDataSetter(ExtendedAttribution.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.data((ExtendedAttributionData) value);
    }
}
