/*
 * Lets a model hand each nested model to a visitor. Each collection and map overload skips a null
 * container and null entries, passes the reference flag through unchanged and ends in the
 * single-model visit, which implementations supply.
 */
package com.garlelio.sdk2.api.model;

import java.util.Collection;
import java.util.Map;

/**
 * A model whose nested models can be walked.
 */
public interface Visitable {

	/**
	 * Receives each nested model; reference is true where the parent only refers to the model
	 * (it is stored elsewhere) rather than owning it.
	 */
	interface Visitor {

		void visit(Model model, boolean reference);

		default void visit(Collection<? extends Model> models, boolean reference) {
			if (models == null) return;
			for (Model m : models) {
				if (m != null) visit(m, reference);
			}
		}

		default void visit(Map<String, ? extends Model> models, boolean reference) {
			if (models != null) visit(models.values(), reference);
		}

		/**
		 * Without a flag, the models count as owned rather than referenced.
		 */
		default void visit(Collection<? extends Model> models) {
			visit(models, false);
		}

		default void visit(Map<String, ? extends Model> models) {
			visit(models, false);
		}

		default void visitModel(Model model, boolean reference) {
			if (model != null) visit(model, reference);
		}
	}
}
