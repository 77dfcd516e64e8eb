package com.garlelio.sdk2.api;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.model.Model;

import java.util.List;

/**
 * A thing of the api: a model that is data rather than an action.
 */
public interface Thing extends Model {

	/** The fields the type does not know, as json. */
	default ObjectNode getNode() {
		// The defaults give null, not an empty node or list, so callers must handle null.
		return null;
	}

	/** The names of the fields whose values are unknown. */
	default List<String> getUnknowns() {
		return null;
	}
}
