package com.garlelio.sdk.item.adapter;

import android.app.Application;
import android.os.Parcel;

import com.garlelio.sdk.search.SearchFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItemQueryTest {

	@Test
	public void filtersBecomeParametersOfTheLocalQuery() {
		// Each filter appends " AND ..." to a leading "1", and the args follow the same order as
		// the placeholders.
		ItemQuery q = ItemQuery.Factory.create().toBuilder()
				.state(1).favorite(true).tag("news").search("rust").sort("oldest").build();

		ItemQuery.Selection s = q.getSelection();
		assertEquals("1 AND status = ? AND favorite = ? AND unique_id IN (SELECT unique_id FROM item_tags WHERE tag = ?)"
				+ " AND (title LIKE ? OR given_url LIKE ? OR resolved_url LIKE ?)", s.where);
		// The search term is wrapped in % and bound once for each of the three LIKEs. State and
		// favorite are bound as strings.
		assertEquals(Arrays.asList("1", "1", "news", "%rust%", "%rust%", "%rust%"), Arrays.asList(s.args));
		assertEquals("time_added ASC", s.orderBy);
	}

	@Test
	public void openStateLeavesOutOnlyDeletedItems() {
		// A null state is the open state. It excludes one status instead of matching one, and the
		// server param becomes "all".
		ItemQuery q = ItemQuery.Factory.create().toBuilder().state(null).tag("_untagged_").build();

		ItemQuery.Selection s = q.getSelection();
		// The untagged tag becomes a NOT IN with no argument of its own.
		assertEquals("1 AND status != ? AND unique_id NOT IN (SELECT unique_id FROM item_tags)", s.where);
		assertEquals(Arrays.asList("2"), Arrays.asList(s.args));
		assertEquals("all", q.toReadOnly().getStateParam());
	}

	@Test
	public void serverParametersFollowTheFilters() {
		ItemQuery.ReadOnlyItemQuery r = ItemQuery.Factory.create().toBuilder()
				.contentType(ItemQuery.CONTENT_VIDEO).sort("relevance").build().toReadOnly();

		assertEquals("unread", r.getStateParam());
		assertEquals("video", r.getContentTypeParam());
		assertEquals("relevance", r.getSortParam());
		assertEquals("my_list", r.getSearchTypeParam());
		assertNull(ItemQuery.Factory.create().toReadOnly().getContentTypeParam());
	}

	@Test
	public void editorsTellListenersOnlyOfRealChanges() {
		ItemQuery q = ItemQuery.Factory.create();
		int[] changes = {0};
		q.addOnChangeListener(query -> changes[0]++);

		// Setting a query equal to the current one is no change and notifies no one.
		q.edit().set(ItemQuery.Factory.create()).commit();
		assertEquals(0, changes[0]);

		// One notice per real edit. Archiving also takes the query off the default list.
		q.stateFilter().setArchived(true);
		assertEquals(1, changes[0]);
		assertEquals(ItemQuery.STATE_ARCHIVED, q.getState());
		assertFalse(q.isDefaultList());
	}

	@Test
	public void filterIsTheSearchFilterTheQueryAmountsTo() {
		// A query with no filters amounts to SearchFilter.NONE. A tag or a content type gives the
		// single matching filter.
		assertEquals(SearchFilter.tag("a"), ItemQuery.Factory.create().toBuilder().tag("a").build().getFilter());
		assertEquals(SearchFilter.in("image"), ItemQuery.Factory.create().toBuilder().contentType(3).build().getFilter());
		assertEquals(SearchFilter.NONE, ItemQuery.Factory.create().getFilter());
	}

	@Test
	public void parcelKeepsEveryValue() {
		ItemQuery q = ItemQuery.Factory.byItemId("42", 1, 5);
		Parcel p = Parcel.obtain();
		q.writeToParcel(p, 0);
		// Writing leaves the position at the end, so it is rewound before reading back.
		p.setDataPosition(0);
		ItemQuery back = ItemQuery.CREATOR.createFromParcel(p);
		p.recycle();

		// The by-item query has no state, so its where clause ends with the item id match.
		assertFalse(back.hasState());
		assertEquals("42", back.toReadOnly().getItemId());
		assertEquals(Integer.valueOf(1), back.toReadOnly().getItemMode());
		assertEquals(Integer.valueOf(5), back.toReadOnly().getCount());
		assertTrue(back.getSelection().where.endsWith("item_id = ?"));
	}

	@Test
	public void matchingComparesFiltersAndOnlyTheAspectsAskedFor() {
		ItemQuery a = ItemQuery.Factory.create().toBuilder().tag("news").search("rust").sort("oldest").build();
		ItemQuery otherSearchAndSort = ItemQuery.Factory.create().toBuilder().tag("news").search("go").sort("newest").build();
		ItemQuery otherTag = ItemQuery.Factory.create().toBuilder().tag("work").search("rust").sort("oldest").build();

		// With every flag false, only the filters (here the tag) are compared, so a different
		// search and sort still match.
		assertTrue(a.matches(otherSearchAndSort, false, false, false, false));
		// Setting the first or the last flag makes the difference count.
		assertFalse(a.matches(otherSearchAndSort, false, false, false, true));
		assertFalse(a.matches(otherSearchAndSort, true, false, false, false));
		assertFalse(a.matches(otherTag, false, false, false, false));
		// Null never matches.
		assertFalse(a.matches(null, false, false, false, false));
	}
}
