/*
 * Combines two models by copying from's JSON fields, then to's over them, and re-parsing with
 * from's parser; a null side returns the other.
 */
package com.garlelio.sdk2.api.helper;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.model.Model;

public class ModelMerger {

	@SuppressWarnings("unchecked")
	public static <M extends Model> M merge(M from, M to) {
		if (to == null) return from;
		if (from == null) return to;

		ObjectNode merged = JsonValues.OBJECT_MAPPER.createObjectNode();
		merged.putAll(from.toJson());
		// putAll is shallow: a nested object in to replaces from's whole.
		merged.putAll(to.toJson());
		return (M) from.getParser().parse(merged);
	}
}
