/*
 * Factory that sends action creation to Action.create, so each action gets a copied node with its
 * time and context added.
 */
package com.garlelio.sdk2.api;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.generated.thing.ActionContext;

public class ActionFactory extends com.garlelio.sdk2.api.generated.ActionFactory {

    public Action create(ObjectNode node, Timestamp time, ActionContext context) {
        return Action.create(node, time, context);
    }


}
