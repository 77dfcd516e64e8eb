package com.garlelio.app.tags;

import a.a.d.d_2;
import a.a.f_2;
import a.a.h_2;

import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemChangeNotifier;
import com.garlelio.sdk.item.ItemListener;

import java.util.List;

public class TagRepository {

    /**
     * Loads tags once at once and again on each item refresh. The ItemListener stays registered
     * until the action given to emitter.a runs.
     */
    public f_2<List<String>> observeTags() {
        return f_2.a((h_2<List<String>>) emitter -> {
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
			emitter.a((d_2) () -> {
                ItemChangeNotifier.removeListener(listener);
			});
        });
    }

}
