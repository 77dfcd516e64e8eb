/*
 * Adapts an ExtendedAttributionType.ExtendedAttributionTypeBuilder to the generic Setter
 * interface: of wraps the builder, and set casts the incoming Object to Icon and passes it to
 * setOvalLogo; another type throws ClassCastException, while null passes unchanged.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for Icon's contained in an ExtendedAttributionType.ExtendedAttributionTypeBuilder. */
final class ExtendedAttributionTypeIconSetter implements Setter {

    static Setter of(ExtendedAttributionType.ExtendedAttributionTypeBuilder value) { return new ExtendedAttributionTypeIconSetter(value); }

    private final ExtendedAttributionType.ExtendedAttributionTypeBuilder builder;

    private ExtendedAttributionTypeIconSetter(ExtendedAttributionType.ExtendedAttributionTypeBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setOvalLogo((Icon) value);
    }
}
