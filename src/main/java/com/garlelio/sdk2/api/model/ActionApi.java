package com.garlelio.sdk2.api.model;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.model.spec.Spec;
import com.garlelio.sdk2.api.model.spec.objecttype.ModelTransform;

import java.util.Collection;
import java.util.Set;

/**
 * Applies actions to local models and shapes the models of responses.
 */
public interface ActionApi {

	/** Creates actions from their json. */
	interface ActionSource {
		Action parseAction(ObjectNode json);
	}

	/** Creates models from their json, by type name; requested names the fields asked for. */
	interface ModelFactory {
		/**
		 * The requested set tells the factory which fields were asked for. A filter uses it to
		 * leave the other fields out.
		 */
		Model parse(String type, ObjectNode json, Set<String> requested);
	}

	/** A model factory that leaves out fields that were not requested. */
	interface ActionFilter extends ModelFactory {
	}

	Spec getSpec();

	ActionSource getSource();

	ActionFilter getFilter();

	/**
	 * Applies the actions against the context's stored models. The result holds the models the
	 * actions changed.
	 */
	ActionContext2.ActionResult applyAll(ActionContext2 context, Action... actions);

	/**
	 * Collects ids from the models of a result.
	 */
	Collection<String> collectIds(ActionContext2.ActionResult result);

	<T extends Model> T transform(T model, ModelTransform.Callback callback);
}
