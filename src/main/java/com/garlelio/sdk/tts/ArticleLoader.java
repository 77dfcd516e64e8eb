package com.garlelio.sdk.tts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.offline.cache.CacheException;
import com.garlelio.sdk.offline.cache.CacheManager;
import com.garlelio.sdk.user.UserSession;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the speech engine in {@link TTSPlayerService} and prepares articles for it: the saved
 * page of an article is split into utterances, one per paragraph or heading.
 */
public class ArticleLoader {

	public interface Callback {
		void onReady();
	}

	public interface SpeakerCallback {
		void onSpeaker(TtsServiceState speaker);
	}

	/** Start errors: -1 no engine installed, -2 it failed to start, -3 it has no voices, -4 logged out. Load errors: -1 not downloaded, -2 not readable. */
	public interface ErrorCallback {
		void onError(int code);
	}

	public interface UtteranceListener {
		void onUtterance(Utterance utterance);
	}

	public interface UtteranceErrorListener {
		void onError(Utterance utterance, int code);
	}

	public interface FinishedListener {
		void onFinished();
	}

	public interface ProgressListener {
		/**
		 * @param time seconds since the epoch
		 * @param listened percent of the article read
		 * @param synthesized node index reached
		 * @param timeSpent seconds spent listening since the last report
		 */
		void onProgress(long time, int listened, int synthesized, int timeSpent);
	}

	/**
	 * Each outermost element matching these tags becomes one utterance.
	 */
	private static final String BLOCKS = "h1, h2, h3, h4, h5, h6, p, li, blockquote, pre";

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private ServiceConnection connection;
	private TextToSpeech tts;
	private TtsServiceState speaker;
	/**
	 * Volatile because the loader thread reads it in post.
	 */
	private volatile boolean cancelled;

	private UtteranceListener utteranceListener;
	private UtteranceErrorListener utteranceErrorListener;
	private FinishedListener finishedListener;
	private ProgressListener progressListener;

	public ArticleLoader(Context context) {
		// The application context, when there is one, lets the binding outlive the caller's
		// screen.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setOnUtteranceListener(UtteranceListener listener) {
		utteranceListener = listener;
		// Each setter pushes the listeners to the speaker if there is one. Otherwise they are
		// handed over once the engine is ready.
		updateSpeaker();
	}

	public void setOnUtteranceErrorListener(UtteranceErrorListener listener) {
		utteranceErrorListener = listener;
		updateSpeaker();
	}

	public void setOnFinishedListener(FinishedListener listener) {
		finishedListener = listener;
		updateSpeaker();
	}

	public void setOnProgressListener(ProgressListener listener) {
		progressListener = listener;
		updateSpeaker();
	}

	private void updateSpeaker() {
		if (speaker != null) speaker.setListeners(utteranceListener, utteranceErrorListener, finishedListener, progressListener);
	}

	/**
	 * Binds the player service and starts the speech engine in it.
	 *
	 * @param onReady gets the speaker once it can speak
	 * @param onError gets a start error code
	 * @param onVoiceDataError called when the engine lacks the data of its language
	 */
	public void start(final SpeakerCallback onReady, final ErrorCallback onError, final ErrorCallback onVoiceDataError) {
		// Cleared so that a loader can be started again after cancel.
		cancelled = false;
		if (!UserSession.isLoggedIn()) {
			onError.onError(-4);
			return;
		}
		// When already bound, this returns without calling either callback.
		if (connection != null) return;
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A connection that arrives after cancel is ignored.
				if (cancelled) return;
				speaker = (TtsServiceState) binder;
				// Engine initialisation is asynchronous; this listener runs later.
				tts = new TextToSpeech(context, status -> {
					if (cancelled) return;
					if (status != TextToSpeech.SUCCESS) {
						// -1 when no engine is installed, -2 when one exists but failed.
						onError.onError(tts.getEngines().isEmpty() ? -1 : -2);
						return;
					}
					if (TextToSpeechVoices.getVoices(tts).isEmpty()) {
						onError.onError(-3);
						return;
					}
					int language = tts.isLanguageAvailable(context.getResources().getConfiguration().locale);
					// Missing language data is reported, but the start carries on.
					if (language == TextToSpeech.LANG_MISSING_DATA) onVoiceDataError.onError(language);
					// The order matters: the engine is attached and the listeners are set before
					// the caller gets the speaker.
					speaker.attach(tts);
					updateSpeaker();
					onReady.onSpeaker(speaker);
				});
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Cleared so that a later start binds again.
				connection = null;
			}
		};
		// When the bind is refused, the connection is dropped and the caller gets -2.
		if (!context.bindService(new Intent(context, TTSPlayerService.class), connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			onError.onError(-2);
		}
	}

	/**
	 * Reads the saved page of the url into the speaker, off the main thread.
	 */
	public void load(final TtsServiceState speaker, final String url, final Callback onReady, final ErrorCallback onError) {
		// File reading and parsing run on this thread. Callbacks reach the main thread through
		// post.
		new Thread(() -> {
			List<Utterance> article;
			try {
				File page = new File(CacheManager.getStore().getItemPath(url));
				if (!page.exists()) {
					post(() -> onError.onError(-1));
					return;
				}
				article = parse(page);
			} catch (CacheException e) {
				post(() -> onError.onError(-1));
				return;
			} catch (IOException e) {
				Log2.logException(e);
				post(() -> onError.onError(-2));
				return;
			}
			// A page with no readable text is reported as not readable.
			if (article.isEmpty()) {
				post(() -> onError.onError(-2));
				return;
			}
			speaker.setArticle(article);
			if (onReady != null) post(onReady::onReady);
		}, "ArticleLoader").start();
	}

	private void post(Runnable r) {
		// After cancel, callbacks are dropped.
		if (!cancelled) main.post(r);
	}

	/** One utterance per block of text, positions counted in characters from the start. */
	static List<Utterance> parse(File page) throws IOException {
		Document doc = Jsoup.parse(page, null);
		List<Utterance> out = new ArrayList<>();
		// Offsets count one extra character between blocks. For "Title" then "Body text", the end
		// and start passed are 5 and 0, then 15 and 6.
		int position = 0;
		int nodeIndex = 0;
		for (Element e : doc.body().select(BLOCKS)) {
			// A block inside another block is read with its parent.
			if (e.parents().is(BLOCKS)) continue;
			String text = e.text().trim();
			if (text.isEmpty()) continue;
			// Only h1 to h6 count as headings.
			boolean header = e.tagName().matches("h[1-6]");
			out.add(new Utterance(text, new JQuerySelector(e.cssSelector()), nodeIndex, header,
					position + text.length(), -1, position));
			position += text.length() + 1;
			nodeIndex++;
		}
		return out;
	}

	/** Stops loading and lets go of the service. */
	public void cancel() {
		// Set first, so callbacks already under way are dropped.
		cancelled = true;
		if (connection != null) {
			try {
				// Throws IllegalArgumentException when the service is no longer bound.
				context.unbindService(connection);
			} catch (IllegalArgumentException ignored) {
				// not bound any more
			}
			connection = null;
		}
	}
}
