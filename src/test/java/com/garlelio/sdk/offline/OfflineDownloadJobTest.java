package com.garlelio.sdk.offline;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;

import com.garlelio.app.JobSupport;
import com.garlelio.sdk.api.action.AddAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.sdk.offline.cache.CacheManager;

/** Saved articles are downloaded into the storage location for reading offline. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadJobTest {

	public static final String PAGE = "<html><head><title>Slow bread</title></head><body><article><h1>Slow bread</h1>"
			+ "<p>Flour, water and patience make the loaf.</p><p>Leave the dough overnight in a cool place.</p></article></body></html>";

	/**
	 * Saves a page served on 127.0.0.1 to the signed-in user's list and has the app download it,
	 * as it does on Wi-Fi (downloads wait for Wi-Fi unless the user allows others).
	 */
	public static String saveAndDownload(String email, String html) throws Exception {
		// A new device: nothing stored from users before
		DbThread.reset();
		JobSupport.startServer();
		JobSupport.signUp(email);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		return saveAndDownload(html);
	}

	private static String saveAndDownload(String html) throws Exception {
		String url = JobSupport.servePage(html);
		new AddAction(false, new Item2(url), UiContext.empty()).send();
		assertTrue("saved", JobSupport.await(() -> ItemLoader.load(url, DbThread.getDatabase()) != null));

		OfflineManager.syncAll(false);
		// The article view, which the reader and Listen read, then the item counts as downloaded.
		assertTrue("downloaded", JobSupport.await(() -> ItemLoader.load(url, DbThread.getDatabase()).getOfflineStatus() == 1));
		assertTrue(ItemLoader.load(url, DbThread.getDatabase()).isDownloaded());
		return url;
	}

	@Test
	public void savedArticleIsDownloadedForOfflineReading() throws Exception {
		String url = saveAndDownload("offline@example.com", PAGE);

		File page = new File(CacheManager.getStore().getItemPath(url));
		assertTrue(page.getPath(), page.isFile());
		assertTrue(FileUtils.readFileToString(page, StandardCharsets.UTF_8).contains("Flour, water and patience"));
	}

	/** The download workers are reused: an article saved after the first one is downloaded too. */
	@Test
	public void laterSavedArticleIsDownloadedToo() throws Exception {
		saveAndDownload("offline2@example.com", PAGE);

		String second = saveAndDownload(PAGE);
		assertTrue(new File(CacheManager.getStore().getItemPath(second)).isFile());
	}
}
