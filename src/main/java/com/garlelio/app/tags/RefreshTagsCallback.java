package com.garlelio.app.tags;

import a.a.g_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards each reloaded tag list to the emitter unchanged. TagRepository uses it for reloads
 * after onRefresh.
 */
final class RefreshTagsCallback implements TagActions.TagsLoadedCallback { private final g_2<List<String>> emitter;

	static TagActions.TagsLoadedCallback wrap(g_2<List<String>> emitter) {
		return new RefreshTagsCallback(emitter);
	}

	private RefreshTagsCallback(g_2<List<String>> emitter) {
		this.emitter = emitter;
	}

	@Override
	public void onTagsLoaded(ArrayList list) {
		emitter.a(list);
	}
}
