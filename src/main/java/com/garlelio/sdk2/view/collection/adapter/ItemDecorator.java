package com.garlelio.sdk2.view.collection.adapter;

/**
 * Decorations of list items; see {@link CollectionAdapter.Decoration}.
 */
public final class ItemDecorator {

	public interface Decoration extends CollectionAdapter.Decoration {
	}

	private ItemDecorator() {
	}
}
