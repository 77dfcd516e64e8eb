/*
 * Wraps a Get.GetBuilder as a Setter: set casts its Object argument to UserMessage and passes it
 * to setUserMessage, throwing ClassCastException for any other type.
 */
package com.garlelio.sdk2.api.generated.thing;

import com.garlelio.sdk2.api.model.spec.objecttype.Setter;

/** Setter for UserMessage's contained in an Get.GetBuilder. */
final class GetUserMessageSetter implements Setter {

    static Setter of(Get.GetBuilder value) { return new GetUserMessageSetter(value); }

    private final Get.GetBuilder builder;

    private GetUserMessageSetter(Get.GetBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void set(Object value) {
        builder.setUserMessage((UserMessage) value);
    }
}
