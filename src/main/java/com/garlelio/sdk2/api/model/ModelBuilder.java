package com.garlelio.sdk2.api.model;

/**
 * Builds a model. Implementors name their build step in several ways; each name hands on to the
 * next, so calling build() reaches whichever one the builder implements.
 */
public interface ModelBuilder<T> {

	/**
	 * Each step only calls the next one, ending at buildInterface, which returns null. A builder
	 * that overrides none of them builds null.
	 */
	default Model build() {
		return buildModel();
	}

	default Model buildModel() {
		return buildNode();
	}

	default Model buildNode() {
		return toModel();
	}

	default Model toModel() {
		return build2();
	}

	default Model build2() {
		return buildAsNode();
	}

	default Model buildAsNode() {
		return toNode();
	}

	default Model toNode() {
		return buildDraft();
	}

	default Model buildDraft() {
		return toImmutable();
	}

	default Model toImmutable() {
		return toMutable();
	}

	default Model toMutable() {
		return buildResolved();
	}

	default Model buildResolved() {
		return buildSelf();
	}

	default Model buildSelf() {
		return asModel();
	}

	default Model asModel() {
		return buildBase();
	}

	default Model buildBase() {
		return toAction();
	}

	default Model toAction() {
		return buildThing();
	}

	default Model buildThing() {
		return toContext();
	}

	default Model toContext() {
		return buildAction();
	}

	default Model buildAction() {
		return buildRecord();
	}

	default Model buildRecord() {
		return buildInterface();
	}

	/**
	 * Overriding any step cuts off the steps after it. An override that calls an earlier step
	 * recurses until the stack overflows.
	 */
	default Model buildInterface() {
		return null;
	}

}
