package com.garlelio.sdk.tts;

import static com.garlelio.app.JobSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import com.garlelio.app.App;
import com.garlelio.app.BottomNavActivity;
import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;
import com.garlelio.app.listen.ListenView;
import com.garlelio.app.session.ItemSessionTracker;
import com.garlelio.app.reader.ExportedReaderActivity;
import com.garlelio.app.reader.InternalReaderActivity;
import com.garlelio.app.reader.ReaderFragment;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.sdk.offline.OfflineDownloadJobTest;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.owen.AgainPro.R;

/** Listen: the articles of the list, downloaded for offline, are read aloud by the device's speech engine. */
@RunWith(RobolectricTestRunner.class)
public class ListenJobTest {

	private static final String COLD_BREW = "<html><head><title>Cold brew</title></head><body><article><h1>Cold brew</h1>"
			+ "<p>Steep the coffee in cold water for a night.</p><p>Strain it through a paper filter.</p></article></body></html>";

	/** The device has a speech engine with a voice for its language; Android binds the app's services. Gives the media service. */
	static ListenMediaService installEngine(Application app) {
		ShadowTextToSpeech.addVoice(new Voice("en-us", Locale.getDefault(), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.<String>emptySet()));
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		Intent player = new Intent(app, TTSPlayerService.class);
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(player, player.getComponent(),
				Robolectric.buildService(TTSPlayerService.class, player).create().get().onBind(player));
		Intent media = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(new ComponentName(app, ListenMediaService.class));
		ListenMediaService mediaService = Robolectric.buildService(ListenMediaService.class, media).create().get();
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(media, media.getComponent(), mediaService.onBind(media));
		return mediaService;
	}

	/** The offline code's network watcher stops with each test ({@link OfflineDownloadJobTest#stopNetworkWatcher}). */
	@After
	public void endWithTheApp() throws ReflectiveOperationException {
		OfflineDownloadJobTest.stopNetworkWatcher();
	}

	/** The engine, once the player has created it, reports that it is ready. */
	static ShadowTextToSpeech engineReady() {
		assertTrue("engine created", JobSupport.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null));
		ShadowTextToSpeech engine = Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return engine;
	}

	/** The engine ends an utterance only while the condition holds, and holds back the ends of the others. */
	private static void endUtterancesWhile(ShadowTextToSpeech engine, BooleanSupplier ends) {
		UtteranceProgressListener speaker = engine.getUtteranceProgressListener();
		ShadowTextToSpeech.getLastTextToSpeechInstance().setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				speaker.onStart(utteranceId);
			}

			@Override
			public void onDone(String utteranceId) {
				if (ends.getAsBoolean()) speaker.onDone(utteranceId);
			}

			@Override
			public void onError(String utteranceId) {
				speaker.onError(utteranceId);
			}
		});
	}

	/**
	 * After a sync has downloaded two saved articles, My List's listen button reads the first; the
	 * player's next and play buttons read the second, which a tap on the notification opens in the reader; the lock screen pauses.
	 */
	@Test
	public void downloadedArticlesAreReadAloud() throws Exception {
		BottomNavActivity home = OfflineDownloadJobTest.openAppOnWifi("listen@example.com");
		List<String> urls = OfflineDownloadJobTest.saveAndSync(home, OfflineDownloadJobTest.PAGE, COLD_BREW);
		Map<String, String> text = new HashMap<>();
		text.put(urls.get(0), "Flour, water and patience make the loaf.");
		text.put(urls.get(1), "Steep the coffee in cold water for a night.");
		Map<String, String> title = new HashMap<>();
		title.put(urls.get(0), "Slow bread");
		title.put(urls.get(1), "Cold brew");
		Application app = RuntimeEnvironment.getApplication();
		ListenMediaService media = installEngine(app);
		TextToSpeechPresenter presenter = App.from(app).getTextToSpeech();
		List<PlaybackStatus> seen = new ArrayList<>();
		presenter.getStateObservable().subscribe(state -> seen.add(state.status));
		// The user has auto-play off (the player's menu): the engine here ends each utterance at once.
		ApiPreferences.articleTtsAutoPlay.set(false);

		home.findViewById(R.id.app_bar_listen).performClick();
		ShadowTextToSpeech engine = engineReady();
		assertTrue("playlist of two", JobSupport.await(() -> presenter.getState().playlist.size() == 2));
		String first = presenter.getState().playlist.get(0).url;
		String second = presenter.getState().playlist.get(1).url;
		assertTrue("first spoken", JobSupport.await(() -> engine.getSpokenTextList().contains(text.get(first))));
		assertTrue(seen.toString(), seen.contains(PlaybackStatus.PLAYING));
		assertTrue("title in the notification", JobSupport.await(() -> shows(Shadows.shadowOf(media).getLastForegroundNotification(), title.get(first))));

		ListenView player = find(home.getWindow().getDecorView(), ListenView.class);
		assertTrue("player shown", player != null && player.getVisibility() == View.VISIBLE);
		player.findViewById(R.id.tts_next).performClick();
		assertTrue("on to the second", JobSupport.await(() -> second.equals(presenter.getState().current.url)));
		player.findViewById(R.id.tts_play_pause).performClick();
		assertTrue("second spoken", JobSupport.await(() -> engine.getSpokenTextList().contains(text.get(second))));
		assertTrue(shows(Shadows.shadowOf(media).getLastForegroundNotification(), title.get(second)));
		// A tap on the notification opens the reader of the article being read.
		Shadows.shadowOf(media).getLastForegroundNotification().contentIntent.send();
		InternalReaderActivity reader = Robolectric.buildActivity(InternalReaderActivity.class, next(() -> Shadows.shadowOf(app).getNextStartedActivity(), InternalReaderActivity.class)).setup().get();
		assertEquals(second, ((ReaderFragment) reader.getSupportFragmentManager().getFragments().get(0)).getItem().getUrl());

		// Pause and stop, as the lock screen's media session calls them (ListenMediaService)
		presenter.buildView(null, UiTrigger.MEDIA_SESSION).pause();
		assertTrue("paused", JobSupport.await(() -> presenter.getState().status == PlaybackStatus.PAUSED && engine.isStopped()));
		presenter.buildView(null, UiTrigger.MEDIA_SESSION).stop();
		assertTrue("stopped", JobSupport.await(() -> presenter.getState().status == PlaybackStatus.STOPPED && engine.isShutdown()));
	}

	/** While an article is read, the notification's buttons, and the player's play/pause, pause, resume, skip and close the player. */
	@Test
	public void notificationButtonsControlThePlayer() throws Exception {
		BottomNavActivity home = OfflineDownloadJobTest.openAppOnWifi("notification@example.com");
		OfflineDownloadJobTest.saveAndSync(home, OfflineDownloadJobTest.PAGE, COLD_BREW);
		Application app = RuntimeEnvironment.getApplication();
		installMediaSessionService(app);
		ListenMediaService media = installEngine(app);
		TextToSpeechPresenter presenter = App.from(app).getTextToSpeech();
		ApiPreferences.articleTtsAutoPlay.set(false);

		home.findViewById(R.id.app_bar_listen).performClick();
		ShadowTextToSpeech engine = engineReady();
		// The engine is still reading when the user presses the buttons: it holds back each end.
		endUtterancesWhile(engine, () -> false);
		assertTrue("playing", JobSupport.await(() -> presenter.getState().playlist.size() == 2 && presenter.getState().status == PlaybackStatus.PLAYING));
		String first = presenter.getState().current.url;
		String second = presenter.getState().playlist.get(1).url;

		press(app, media, R.id.play_pause);
		assertTrue("paused", JobSupport.await(() -> presenter.getState().status == PlaybackStatus.PAUSED && engine.isStopped()));
		int spoken = engine.getSpokenTextList().size();
		press(app, media, R.id.play_pause);
		assertTrue("playing again", JobSupport.await(() -> presenter.getState().status == PlaybackStatus.PLAYING && engine.getSpokenTextList().size() > spoken));
		// The player's own play/pause button does the same
		View playPause = find(home.getWindow().getDecorView(), ListenView.class).findViewById(R.id.tts_play_pause);
		playPause.performClick();
		assertTrue("paused from the player", JobSupport.await(() -> presenter.getState().status == PlaybackStatus.PAUSED && engine.isStopped()));
		int heard = engine.getSpokenTextList().size();
		playPause.performClick();
		assertTrue("playing from the player", JobSupport.await(() -> presenter.getState().status == PlaybackStatus.PLAYING && engine.getSpokenTextList().size() > heard));
		press(app, media, R.id.next);
		assertTrue("on to the second", JobSupport.await(() -> second.equals(presenter.getState().current.url)));
		int read = engine.getSpokenTextList().size();
		press(app, media, R.id.previous);
		assertTrue("back to the first", JobSupport.await(() -> first.equals(presenter.getState().current.url) && engine.getSpokenTextList().size() > read));
		press(app, media, R.id.close);
		assertTrue("stopped", JobSupport.await(() -> presenter.getState().status == PlaybackStatus.STOPPED));
	}

	/**
	 * The system's media session service, as far as the app's session uses it: a media button sent
	 * through a controller of the session goes to the session's callback.
	 */
	private static void installMediaSessionService(Application app) {
		ReflectionHelpers.setField(app.getSystemService(MediaSessionManager.class), "mService", ReflectionHelpers.createDelegatingProxy(ISessionManager.class, new Object() {
			public ISession createSession(String packageName, ISessionCallback callback, String tag, Bundle info, int userId) {
				IBinder binder = new Binder();
				ISessionController controller = ReflectionHelpers.createDelegatingProxy(ISessionController.class, new Object() {
					public boolean sendMediaButton(String caller, KeyEvent key) throws RemoteException {
						callback.onMediaButtonFromController(caller, 0, 0, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key));
						return true;
					}

					public IBinder asBinder() {
						return binder;
					}
				});
				return ReflectionHelpers.createDelegatingProxy(ISession.class, new Object() {
					public ISessionController getController() {
						return controller;
					}
				});
			}
		}));
	}

	/** Taps the button on the notification's expanded view, as the system does; the system waits a moment for a second tap. */
	private static void press(Application app, ListenMediaService media, int id) {
		Shadows.shadowOf(media).getLastForegroundNotification().bigContentView.apply(app, null).findViewById(id).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/**
	 * With auto-play on (the default), once the first article has been read the player reads the
	 * next one in a listen session of its own, and Next while it is read ends that session.
	 */
	@Test
	public void autoPlayReadsTheNextArticle() throws Exception {
		BottomNavActivity home = OfflineDownloadJobTest.openAppOnWifi("autoplay@example.com");
		List<String> urls = OfflineDownloadJobTest.saveAndSync(home, OfflineDownloadJobTest.PAGE, COLD_BREW);
		installEngine(RuntimeEnvironment.getApplication());
		TextToSpeechPresenter presenter = App.from(RuntimeEnvironment.getApplication()).getTextToSpeech();
		ItemSessionTracker sessions = App.from(RuntimeEnvironment.getApplication()).getSessionTracker();

		home.findViewById(R.id.app_bar_listen).performClick();
		ShadowTextToSpeech engine = engineReady();
		// The second article is still being read when the user presses Next: the engine holds back its end.
		endUtterancesWhile(engine, () -> presenter.getState().index == 0);
		assertTrue("playlist of two", JobSupport.await(() -> presenter.getState().playlist.size() == 2));
		String first = presenter.getState().playlist.get(0).url;
		String second = presenter.getState().playlist.get(1).url;
		String next = second.equals(urls.get(0)) ? "Flour, water and patience make the loaf." : "Steep the coffee in cold water for a night.";
		assertTrue("second spoken after the first", JobSupport.await(() -> engine.getSpokenTextList().contains(next)));
		assertTrue("the second's listen session started", sessions.getSessionStartTime(second) != null);
		assertTrue("the first's ended", sessions.getSessionStartTime(first) == null);

		find(home.getWindow().getDecorView(), ListenView.class).findViewById(R.id.tts_next).performClick();
		assertTrue("back to the first", JobSupport.await(() -> first.equals(presenter.getState().current.url)));
		assertTrue("the second's session ended", sessions.getSessionStartTime(second) == null);
	}

	/** With auto-play on, once the last article has been read the player holds the first one, paused; pause and Stop work on it. */
	@Test
	public void stopAfterAutoPlayHasReadTheList() throws Exception {
		BottomNavActivity home = OfflineDownloadJobTest.openAppOnWifi("autoplay-end@example.com");
		OfflineDownloadJobTest.saveAndSync(home, OfflineDownloadJobTest.PAGE, COLD_BREW);
		installEngine(RuntimeEnvironment.getApplication());
		TextToSpeechPresenter presenter = App.from(RuntimeEnvironment.getApplication()).getTextToSpeech();

		home.findViewById(R.id.app_bar_listen).performClick();
		ShadowTextToSpeech engine = engineReady();
		assertTrue("both read, the first held", JobSupport.await(() -> engine.getSpokenTextList().size() == 6
				&& presenter.getState().status == PlaybackStatus.PAUSED && presenter.getState().index == 0));
		// The lock screen's pause (ListenMediaService), then the player menu's Stop
		presenter.buildView(null, UiTrigger.MEDIA_SESSION).pause();
		pick(RuntimeEnvironment.getApplication(), find(home.getWindow().getDecorView(), ListenView.class), R.id.stop_listen);
		assertTrue("stopped", JobSupport.await(() -> presenter.getState().status == PlaybackStatus.STOPPED));
	}

	/** Another app's listen link for a saved article: it is read aloud, and the app opens it in its reader. */
	@Test
	public void listenLinkReadsTheSavedArticleAndOpensItInTheReader() throws Exception {
		String url = OfflineDownloadJobTest.saveAndDownload("link@example.com", COLD_BREW);
		Application app = RuntimeEnvironment.getApplication();
		installEngine(app);

		Robolectric.buildActivity(ListenDeepLinkActivity.class, ListenDeepLinkActivity.newIntent(app, url, UiContext.empty())).setup();
		// Android starts the service the link starts
		Intent load = next(() -> Shadows.shadowOf(app).getNextStartedService(), ListenDeepLinkLoadService.class);
		Robolectric.buildService(ListenDeepLinkLoadService.class, load).create().startCommand(0, 1);
		ShadowTextToSpeech engine = engineReady();
		assertTrue("spoken", JobSupport.await(() -> engine.getSpokenTextList().contains("Steep the coffee in cold water for a night.")));

		Intent opened = next(() -> Shadows.shadowOf(app).getNextStartedActivity(), ExportedReaderActivity.class);
		Robolectric.buildActivity(ExportedReaderActivity.class, opened).setup();
		Intent reader = next(() -> Shadows.shadowOf(app).getNextStartedActivity(), InternalReaderActivity.class);
		assertTrue(reader.getStringExtra("com.garlelio.reader.extra.item").contains(url));
	}

	/** The next intent the supplier gives for the component, passing over others. */
	private static Intent next(Supplier<Intent> started, Class<?> component) {
		Intent[] found = new Intent[1];
		JobSupport.await(() -> {
			for (Intent i = started.get(); i != null; i = started.get()) {
				if (i.getComponent() != null && component.getName().equals(i.getComponent().getClassName())) found[0] = i;
				if (found[0] != null) return true;
			}
			return false;
		});
		assertTrue(component.getSimpleName() + " started", found[0] != null);
		return found[0];
	}

	/** Whether the notification's own view shows the text. */
	private static boolean shows(Notification notification, String text) {
		return notification != null && SignedInUser.shows(notification.contentView.apply(RuntimeEnvironment.getApplication(), null), text);
	}

	/**
	 * The reader's Listen reads the article open in it, and the player that then shows at the
	 * bottom of the screen moves by sentences and switches auto-play and auto-archive.
	 */
	@Test
	public void readerListensToItsArticleWithThePlayersControls() throws Exception {
		String url = OfflineDownloadJobTest.saveAndDownload("reader-listen@example.com", COLD_BREW);
		Application app = RuntimeEnvironment.getApplication();
		installEngine(app);
		TextToSpeechPresenter presenter = App.from(app).getTextToSpeech();
		InternalReaderActivity reader = Robolectric.buildActivity(InternalReaderActivity.class, InternalReaderActivity.newIntent(app,
				ItemLoader.load(url, DbThread.getDatabase()), UiContext.empty())).setup().get();

		// The overflow menu's Listen
		((ReaderFragment) reader.getSupportFragmentManager().getFragments().get(0)).listen();
		ShadowTextToSpeech engine = engineReady();
		assertTrue("spoken", JobSupport.await(() -> engine.getSpokenTextList().contains("Steep the coffee in cold water for a night.")));
		assertEquals(url, presenter.getState().current.url);
		assertEquals(1, presenter.getState().playlist.size());

		ListenView player = find(reader.getWindow().getDecorView(), ListenView.class);
		assertTrue("player shown", player != null && player.getVisibility() == View.VISIBLE);
		player.findViewById(R.id.tts_fast_forward).performClick();
		assertTrue("a sentence on", JobSupport.await(() -> presenter.getState().progress > 0));
		player.findViewById(R.id.tts_rewind).performClick();
		assertTrue("a sentence back", JobSupport.await(() -> presenter.getState().progress == 0));

		pick(app, player, R.id.toggle_auto_play);
		pick(app, player, R.id.toggle_auto_archive);
		assertTrue("switched off", JobSupport.await(() -> !presenter.getState().autoPlay && !presenter.getState().autoArchive));
		ListAdapter menu = openMenu(app, player).getAdapter();
		assertEquals(app.getString(R.string.tts_enable_auto_archive), menu.getItem(0).toString());
		assertEquals(app.getString(R.string.tts_enable_auto_play), menu.getItem(1).toString());
	}

	/** Opens the player's menu: the list its popup shows. */
	private static ListView openMenu(Application app, ListenView player) {
		player.findViewById(R.id.menu).performClick();
		JobSupport.await(() -> true);
		return find(Shadows.shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
	}

	/** Opens the player's menu and picks the item. */
	private static void pick(Application app, ListenView player, int id) {
		ListView menu = openMenu(app, player);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == id) menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
		}
		JobSupport.await(() -> true);
	}
}
