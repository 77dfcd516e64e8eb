package com.garlelio.app.list;

import static com.garlelio.app.JobSupport.myList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.garlelio.app.BottomNavActivity;
import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.item.ItemList;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.sdk.item.adapter.ItemQuery;
import com.owen.AgainPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My List: the list the server holds for the user, brought up to date from the overflow menu's refresh. */
@RunWith(RobolectricTestRunner.class)
public class MyListJobTest {

	@Test
	public void refreshShowsWhatWasSavedElsewhere() throws Exception {
		JobSupport.forgetSyncsOfEarlierTests();
		SignedInUser ann = new SignedInUser("ann@example.com");
		BottomNavActivity home = SignedInUser.start(BottomNavActivity.class, null);
		// the first fetch runs behind the fetching dialog, which then shows My List
		assertTrue("My List is shown", JobSupport.await(() -> myList(home) != null && !Api.canFetch(false) && !Api.isSending()));

		send(ann, "[{\"action\":\"add\",\"url\":\"" + ann.server.getBaseUrl() + "/elsewhere\",\"title\":\"Saved elsewhere\"}]");

		myList(home).onMenuItemClick(new RoboMenuItem(R.id.refresh));

		assertTrue("My List shows the new item", JobSupport.await(() -> JobSupport.cell(home.getWindow().getDecorView(), "Saved elsewhere") != null));
	}

	@Test
	public void aSyncTakesWhatWasArchivedOrDeletedElsewhereOutOfMyList() throws Exception {
		JobSupport.forgetSyncsOfEarlierTests();
		SignedInUser ann = new SignedInUser("ann@example.com");
		String base = ann.server.getBaseUrl();
		send(ann, "[{\"action\":\"add\",\"url\":\"" + base + "/kept\",\"title\":\"Kept\"},"
				+ "{\"action\":\"add\",\"url\":\"" + base + "/archived\",\"title\":\"Archived\"},"
				+ "{\"action\":\"add\",\"url\":\"" + base + "/deleted\",\"title\":\"Deleted\"}]");
		Api.sync();
		assertTrue("fetched", JobSupport.await(() -> !Api.canFetch(false) && !Api.isSending() && titles(ItemQuery.STATE_UNREAD).size() == 3));

		send(ann, "[{\"action\":\"archive\",\"url\":\"" + base + "/archived\"},{\"action\":\"delete\",\"url\":\"" + base + "/deleted\"}]");
		Api.sync();

		assertTrue("synced", JobSupport.await(() -> titles(ItemQuery.STATE_UNREAD).equals(Arrays.asList("Kept"))));
		assertEquals(Arrays.asList("Archived"), titles(ItemQuery.STATE_ARCHIVED));
	}

	/** The user's doings in another app: a send to the server with the user's token. */
	private static void send(SignedInUser user, String actions) throws Exception {
		String token = user.post("/v3/oauth/authorize", "username=ann%40example.com&password=secret1").replaceAll("(?s).*\"access_token\":\"([^\"]+)\".*", "$1");
		user.post("/v3/send", "access_token=" + token + "&actions=" + URLEncoder.encode(actions, "UTF-8"));
	}

	/** The titles of the local list in the state, as My List and Archive query it. */
	private static List<String> titles(int state) {
		ItemList items = ItemLoader.load(new ItemQuery.Builder().state(state).build().getSelection(), DbThread.getDatabase());
		List<String> out = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) out.add(items.get(i).getDisplayTitle());
		return out;
	}
}
