/*
 * Adapts an ExtendedAttributionType.ExtendedAttributionTypeBuilder to the generic Setter
 * interface: of wraps the builder, and set casts the incoming Object to ExtendedAttributionButton
 * and passes it to setActions; another type throws ClassCastException, while null passes the cast
 * unchanged.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for ExtendedAttributionButton's contained in an ExtendedAttributionType.ExtendedAttributionTypeBuilder. */
final class ExtendedAttributionTypeButtonSetter implements Setter {

    static Setter of(ExtendedAttributionType.ExtendedAttributionTypeBuilder value) { return new ExtendedAttributionTypeButtonSetter(value); }

    private final ExtendedAttributionType.ExtendedAttributionTypeBuilder builder;

    private ExtendedAttributionTypeButtonSetter(ExtendedAttributionType.ExtendedAttributionTypeBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setActions((ExtendedAttributionButton) value);
    }
}
