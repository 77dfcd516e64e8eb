package com.garlelio.sdk2.api.model.spec.objecttype;

import com.garlelio.sdk2.api.model.Model;

import java.util.List;

/**
 * Reshapes the model of a response before it is handed out.
 */
public final class ModelTransform {

	/** Answers queries against the stored models, for transforms that need them. */
	public interface Callback {
		/**
		 * The args go with the sql as given, and the list may be empty.
		 */
		List<Model> query(String sql, String... args);
	}

	/**
	 * The class only holds nested types, so it is never instantiated.
	 */
	private ModelTransform() {
	}
}
