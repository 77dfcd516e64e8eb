package com.garlelio.sdk2.api;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * An action whose name has no generated type; its json is kept as it came.
 */
public class UnknownAction extends Action {

	public UnknownAction(ObjectNode node) {
		// The node is handed to Action as it came, so its json can be written back unchanged.
		super(node);
	}
}
