/*
 * Wraps a Get.GetBuilder as a Setter: set casts its Object argument to ListCounts and passes it to
 * setListCounts, throwing ClassCastException for any other type.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for ListCounts's contained in an Get.GetBuilder. */
final class GetListCountsSetter implements Setter {

    static Setter of(Get.GetBuilder value) { return new GetListCountsSetter(value); }

    private final Get.GetBuilder builder;

    private GetListCountsSetter(Get.GetBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setListCounts((ListCounts) value);
    }
}
