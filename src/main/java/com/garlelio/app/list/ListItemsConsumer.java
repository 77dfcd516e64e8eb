/*
 * Adapts the view's showTags to an RxJava Consumer: each emitted value is cast to a List of Tag2
 * and passed on, so any other type fails the cast.
 */
package com.garlelio.app.list;

import io.reactivex.functions.Consumer;

import java.util.List;

final class ListItemsConsumer implements Consumer {

	private final ListScreen.ListView2 view;

	private ListItemsConsumer(ListScreen.ListView2 view) {
		this.view = view;
	}

	static Consumer create(ListScreen.ListView2 view) {
		return new ListItemsConsumer(view);
	}

	@Override
	public void accept(Object o) {
		view.showTags((List<Tag2>) o);
	}
}
