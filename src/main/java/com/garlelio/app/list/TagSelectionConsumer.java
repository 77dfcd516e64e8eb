package com.garlelio.app.list;

import a.a.d.e_2;

/**
 * Forwards each emitted value to the view as the selected tag.
 */
final class TagSelectionConsumer implements e_2 {

	private final ListScreen.ListView2 view;

	private TagSelectionConsumer(ListScreen.ListView2 view) {
		this.view = view;
	}

	static e_2 create(ListScreen.ListView2 view) {
		return new TagSelectionConsumer(view);
	}

	@Override
	public void a(Object o) {
		view.onTagSelected((Tag2) o);
	}
}
