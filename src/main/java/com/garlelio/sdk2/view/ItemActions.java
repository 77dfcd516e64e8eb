package com.garlelio.sdk2.view;

import android.view.View;

import com.garlelio.sdk2.api.generated.thing.Item;

public interface ItemActions {

	/** Open the item in an external reader, or in the internal reader if none is available. */
	void open(Item item, View view);


	/** Add the item, or re-add it if its rating is ONE or TWO. */
	void save(Item item, View view);


	/** Run the archive action on the item and hand it to the undo helper. */
	void archive(Item item, View view);

	/** Delete the item and hand it with its previous rating to the undo helper. */
	void delete(Item item, View view);


	/** Add the item to favorites and show a toast. */
	void favorite(Item item, View view);

	/** Remove the item from favorites and show a toast. */
	void unfavorite(Item item, View view);


	/** Show the tag editor for the item. */
	void editTags(Item item, View view);


	/** Share the item. */
	void share(Item item, View view);

	/** Share content link */
	void shareLink(Item item, View view);

	/** Share the item externally. */
	void shareExternal(Item item, View view);


}
