package com.garlelio.sdk2.api;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.model.Model;

import java.util.List;

/** An action whose structure is defined by the json node it contains. */
public interface NodeAction extends Model {
    /**
     * Raw json that defines this action.
     */
    default ObjectNode getNode() {
        // Types that name their extras otherwise are reached through those names.
        Object extras = getExtras() != null ? getExtras() : getExtraFields();
        if (extras instanceof ObjectNode) return ((ObjectNode) extras).deepCopy();
        return getUnknownJson();
    }

    default List<String> getUnknowns() {
        return getUnknownIds();
    }
}
