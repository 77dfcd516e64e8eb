/*
 * Exposes the tag list as an Observable. Each subscriber triggers a fresh load and, while
 * subscribed, another load on every refresh broadcast, all emitted through the same emitter.
 */
package com.garlelio.app.tags;

import io.reactivex.functions.Cancellable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemChangeNotifier;
import com.garlelio.sdk.item.ItemListener;

import java.util.List;

public class TagRepository {

    public Observable<List<String>> observeTags() {
        return Observable.create((ObservableOnSubscribe<List<String>>) emitter -> {
            TagActions.loadTags(EmitterTagsCallback.wrap(emitter));
            ItemListener listener = new ItemListener() {
				@Override public void onItemChanged(Item2 arg0) {};
				@Override public void onItemsChanged(List<Item2> arg0) {};
				@Override
				public void onRefresh() {
					TagActions.loadTags(RefreshTagsCallback.wrap(emitter));
				};
			};
			ItemChangeNotifier.addListener(listener);
			// Disposing unregisters the refresh listener, so later refreshes start no new loads
			// for this subscriber.
			emitter.setCancellable((Cancellable) () -> {
                ItemChangeNotifier.removeListener(listener);
			});
        });
    }

}
