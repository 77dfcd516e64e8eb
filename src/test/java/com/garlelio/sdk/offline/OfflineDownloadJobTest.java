/*
 * Supplies shared steps for offline download tests and uses them here. openAppOnWifi gives a new
 * user on a fresh database, a running test server and a connected Wi-Fi network, then opens the
 * home screen. saveAndSync shares pages into the app, refreshes My List and waits until each item
 * is downloaded. Other test classes call these static helpers. Each of them must end with
 * stopNetworkWatcher, because the watcher sits in a static field of OfflineManager and would
 * otherwise carry state into the next test.
 */
package com.garlelio.sdk.offline;

import static com.garlelio.app.JobSupport.myList;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.garlelio.app.BottomNavActivity;
import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;
import com.garlelio.app.add.v2.AddActivity2;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.sdk.offline.cache.CacheManager;
import com.garlelio.util.android.NetworkMonitor;
import com.owen.AgainPro.R;

/** Saved articles are downloaded into the storage location for reading offline once a sync of the list ends. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadJobTest {

	/**
	 * Served as the article page; the download test looks for the text of its first paragraph in
	 * the stored copy.
	 */
	public static final String PAGE = "<html><head><title>Slow bread</title></head><body><article><h1>Slow bread</h1>"
			+ "<p>Flour, water and patience make the loaf.</p><p>Leave the dough overnight in a cool place.</p></article></body></html>";

	/**
	 * A new user on a new device on Wi-Fi (downloads wait for Wi-Fi unless the user allows others)
	 * opens the app; gives the home screen once My List shows after its first sync.
	 */
	public static BottomNavActivity openAppOnWifi(String email) throws Exception {
		// Order matters: the database and remembered syncs are reset before the server starts and
		// the user signs up, so nothing from an earlier test is synced.
		DbThread.reset();
		JobSupport.forgetSyncsOfEarlierTests();
		JobSupport.startServer();
		JobSupport.signUp(email);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is a connected Wi-Fi network before the app opens, so downloads that
		// wait for Wi-Fi may run.
		Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		BottomNavActivity home = SignedInUser.start(BottomNavActivity.class, null);
		// Polls until My List exists, nothing more can be fetched and nothing is being sent, which
		// marks the end of the first sync.
		assertTrue("My List is shown", JobSupport.await(() -> myList(home) != null && !Api.canFetch(false) && !Api.isSending()));
		return home;
	}

	/**
	 * The offline code's network watcher is static, so it outlives the test (the app's process) whose
	 * app it follows: a test that syncs on Wi-Fi stops it when it ends, and the next one starts it
	 * again for its own app.
	 */
	public static void stopNetworkWatcher() throws ReflectiveOperationException {
		// The field is read by reflection; null means no watcher was started, so there is nothing
		// to stop.
		Field field = OfflineManager.class.getDeclaredField("networkListener");
		field.setAccessible(true);
		NetworkMonitor watcher = (NetworkMonitor) field.get(null);
		if (watcher == null) return;
		watcher.stop();
		// wasOnline is set back to false after stopping, so a later start does not begin from the
		// online state this test left.
		Field wasOnline = watcher.getClass().getDeclaredField("wasOnline");
		wasOnline.setAccessible(true);
		wasOnline.set(watcher, false);
	}

	@After
	public void endWithTheApp() throws ReflectiveOperationException {
		stopNetworkWatcher();
	}

	/**
	 * Shares pages served on 127.0.0.1 to the app from another app, then refreshes My List: the
	 * end of that sync downloads their article views, which the reader and Listen read. Gives their urls.
	 */
	public static List<String> saveAndSync(BottomNavActivity home, String... pages) throws Exception {
		List<String> urls = new ArrayList<>();
		for (String page : pages) {
			String url = JobSupport.servePage(page);
			// Each page url is shared as plain text through ACTION_SEND to the add activity, as
			// another app would share a link.
			Robolectric.buildActivity(AddActivity2.class, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)).setup();
			// Each page is stored before the next one is shared.
			assertTrue("saved", JobSupport.await(() -> ItemLoader.load(url, DbThread.getDatabase()) != null));
			urls.add(url);
		}
		// One refresh after all the pages are saved; the downloads are waited for after it.
		myList(home).onMenuItemClick(new RoboMenuItem(R.id.refresh));
		for (String url : urls) {
			// Each item is polled until its offline status reads 1, and it must then report itself
			// downloaded.
			assertTrue("downloaded", JobSupport.await(() -> ItemLoader.load(url, DbThread.getDatabase()).getOfflineStatus() == 1));
			assertTrue(ItemLoader.load(url, DbThread.getDatabase()).isDownloaded());
		}
		return urls;
	}

	public static String saveAndDownload(String email, String html) throws Exception {
		// Gives the url of the single page saved.
		return saveAndSync(openAppOnWifi(email), html).get(0);
	}

	@Test
	public void savedArticleIsDownloadedForOfflineReading() throws Exception {
		String url = saveAndDownload("offline@example.com", PAGE);

		// The store's path for the url must be a file that holds the page's text.
		File page = new File(CacheManager.getStore().getItemPath(url));
		assertTrue(page.getPath(), page.isFile());
		assertTrue(FileUtils.readFileToString(page, StandardCharsets.UTF_8).contains("Flour, water and patience"));
	}

	/** The download workers are reused: an article saved after the first one is downloaded at the next sync too. */
	@Test
	public void laterSavedArticleIsDownloadedToo() throws Exception {
		BottomNavActivity home = openAppOnWifi("offline2@example.com");
		saveAndSync(home, PAGE);

		// A second sync on the same home screen must download the newly saved item as well.
		String second = saveAndSync(home, PAGE).get(0);
		assertTrue(new File(CacheManager.getStore().getItemPath(second)).isFile());
	}
}
