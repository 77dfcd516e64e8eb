/*
 * Stores a set of id strings as a JSON array under the "_unknownIds" key of the given object.
 */
package com.garlelio.sdk2.api.helper;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.codec.JsonValues;

import java.util.ArrayList;
import java.util.Set;

public class UnknownIdsUtil {

	public static void addUnknownIds(ObjectNode json, Set<String> ids) {
		JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(new ArrayList<>(ids)));
	}

}
