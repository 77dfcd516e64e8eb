package com.garlelio.sdk2.api;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.model.Model;

import java.util.List;

/** An action whose structure is defined by the json node it contains. */
public interface NodeAction extends Model {
    /**
     * Raw json that defines this action.
     */
    ObjectNode getNode();

    List<String> getUnknowns();
}
