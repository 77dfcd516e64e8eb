package com.garlelio.sdk2.api.model;

/**
 * Walks nested models; its visitor is a {@link Visitable.Visitor}.
 */
public final class References {

	/**
	 * Only a namespace for this visitor type. The private constructor keeps it from being created.
	 */
	public interface Visitor extends Visitable.Visitor {
	}

	private References() {
	}
}
