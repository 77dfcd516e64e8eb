/*
 * Wraps a GetLayout.GetLayoutBuilder as a Setter: set casts its Object argument to Layout and
 * passes it to setDefaultLayout, throwing ClassCastException for any other type.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for Layout's contained in an GetLayout.GetLayoutBuilder. */
final class GetLayoutSetter implements Setter {

    static Setter of(GetLayout.GetLayoutBuilder value) { return new GetLayoutSetter(value); }

    private final GetLayout.GetLayoutBuilder builder;

    private GetLayoutSetter(GetLayout.GetLayoutBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setDefaultLayout((Layout) value);
    }
}
