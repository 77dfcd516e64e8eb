package com.garlelio.sdk.api.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import com.garlelio.app.JobSupport;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.sdk.item.adapter.ItemQuery;

/** My List and tags: the actions the list's menus, the reader and the tag sheet send, as they change the saved item. */
@RunWith(RobolectricTestRunner.class)
public class MyListActionsTest {

	/**
	 * Every test saves this same url and reads the item back by it.
	 */
	private static final String URL = "https://example.com/kept";

	private static Item2 saved() {
		return ItemLoader.load(URL, DbThread.getDatabase());
	}

	private static Item2 saveItem() {
		JobSupport.signInLocally("list@example.com");
		new AddAction(false, new Item2(URL), UiContext.empty()).send();
		// send returns before the item is stored, hence the wait.
		assertTrue("saved", JobSupport.await(() -> saved() != null));
		return saved();
	}

	@Test
	public void itemIsFavouritedArchivedAndDeleted() {
		Item2 item = saveItem();

		new FavoriteAction(true, item, UiContext.empty()).send();
		assertTrue("favourite", JobSupport.await(() -> saved().isFavorite()));

		new ArchiveAction(saved(), UiContext.empty()).send();
		assertTrue("archived", JobSupport.await(() -> saved().getStatus() == 1));

		new DeleteItemAction(saved(), UiContext.empty()).send();
		// A deleted item is no longer found by its url.
		assertTrue("deleted", JobSupport.await(() -> saved() == null));
	}

	@Test
	public void tagsAreAddedToTheItem() {
		saveItem();

		// A new list that the action can change.
		new AddTagsAction(URL, new ArrayList<>(Arrays.asList("cooking", "later")), UiContext.empty()).send();

		// The list filtered by each tag, as the filter drawer shows it, holds the item.
		for (String tag : Arrays.asList("cooking", "later")) {
			ItemQuery byTag = new ItemQuery.Builder().tag(tag).build();
			// Exactly one item for each tag: the item saved above.
			assertTrue(tag, JobSupport.await(() -> ItemLoader.load(byTag.getSelection(), DbThread.getDatabase()).size() == 1));
			assertEquals(URL, ItemLoader.load(byTag.getSelection(), DbThread.getDatabase()).get(0).getUrl());
		}
	}
}
