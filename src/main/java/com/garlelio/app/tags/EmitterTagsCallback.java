/*
 * Adapts the tag-loading callback to an RxJava emitter, pushing each loaded tag list downstream as
 * a next value.
 */
package com.garlelio.app.tags;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

final class EmitterTagsCallback implements TagActions.TagsLoadedCallback { private final ObservableEmitter<List<String>> emitter;

    static TagActions.TagsLoadedCallback wrap(ObservableEmitter<List<String>> emitter) {
        return new EmitterTagsCallback(emitter);
    }

    private EmitterTagsCallback(ObservableEmitter<List<String>> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onTagsLoaded(ArrayList list) {
        // Each completed load becomes one onNext; nothing here completes or errors the stream.
        emitter.onNext(list);
    }
}
