/*
 * Forwards a tag list reloaded after a refresh to the same RxJava emitter that received the
 * initial load.
 */
package com.garlelio.app.tags;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

final class RefreshTagsCallback implements TagActions.TagsLoadedCallback { private final ObservableEmitter<List<String>> emitter;

	static TagActions.TagsLoadedCallback wrap(ObservableEmitter<List<String>> emitter) {
		return new RefreshTagsCallback(emitter);
	}

	private RefreshTagsCallback(ObservableEmitter<List<String>> emitter) {
		this.emitter = emitter;
	}

	@Override
	public void onTagsLoaded(ArrayList list) {
		// Only onNext is called, so refreshes extend the stream rather than end it.
		emitter.onNext(list);
	}
}
