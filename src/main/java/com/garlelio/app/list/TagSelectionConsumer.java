/*
 * Adapts the view's onTagSelected to an RxJava Consumer: each emitted value is cast to Tag2 and
 * passed on, so any other type fails the cast.
 */
package com.garlelio.app.list;

import io.reactivex.functions.Consumer;

final class TagSelectionConsumer implements Consumer {

	private final ListScreen.ListView2 view;

	private TagSelectionConsumer(ListScreen.ListView2 view) {
		this.view = view;
	}

	static Consumer create(ListScreen.ListView2 view) {
		return new TagSelectionConsumer(view);
	}

	@Override
	public void accept(Object o) {
		view.onTagSelected((Tag2) o);
	}
}
