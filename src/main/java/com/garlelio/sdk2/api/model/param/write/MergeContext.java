package com.garlelio.sdk2.api.model.param.write;

/**
 * How request parameter values are set on a writer.
 */
public final class MergeContext {

	/** Sets a value V on a target P. */
	public interface Setter<P, V> {
		void set(P target, V value);
	}

	/**
	 * Only holds the Setter type; it cannot be created.
	 */
	private MergeContext() {
	}
}
