package com.garlelio.app.list;

import a.a.d.e_2;

import java.util.List;

/**
 * Forwards each emitted row list to the view; items are assumed to be a List whatever their
 * element types.
 */
final class ListItemsConsumer implements e_2 {

	private final ListScreen.ListView2 view;

	private ListItemsConsumer(ListScreen.ListView2 view) {
		this.view = view;
	}

	static e_2 create(ListScreen.ListView2 view) {
		return new ListItemsConsumer(view);
	}

	@Override
	public void a(Object o) {
		view.showTags((List<Tag2>) o);
	}
}
