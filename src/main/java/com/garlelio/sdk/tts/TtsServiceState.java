/*
 * Holds one article as a list of utterances and drives a TextToSpeech engine over it. speakFrom
 * queues every utterance from an index, using each utterance's position as its id. The engine's
 * progress callbacks map those ids back to indices to track the current utterance, report progress
 * and detect the end. The most recently created instance is kept in a static field until its
 * shutdown. attach must run before anything can be spoken, and changing the rate, pitch or voice
 * restarts speech from the current utterance.
 */
package com.garlelio.sdk.tts;

import android.os.Binder;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.prefs.ApiPreferences;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The speaking side of Listen, handed out by {@link TTSPlayerService} as its binder. It reads the
 * utterances of one article through android.speech.tts, one after another, and reports where it
 * is.
 */
public class TtsServiceState extends Binder {

	public static final boolean DEBUG = Log2.enabled;

	/**
	 * Replaced by every create and cleared only by that same instance's shutdown, so an older
	 * instance's shutdown leaves a newer one in place.
	 */
	private static volatile TtsServiceState active;

	private final TTSPlayerService service;
	private TextToSpeech tts;
	private List<Utterance> utterances = Collections.emptyList();
	private volatile int index;
	private volatile boolean speaking;
	private float speechRate = 1f;
	private float pitch = 1f;
	private TextToSpeechVoices.VoiceInfo voice;
	private long startedAt;

	private ArticleLoader.UtteranceListener utteranceListener;
	private ArticleLoader.UtteranceErrorListener errorListener;
	private ArticleLoader.FinishedListener finishedListener;
	private ArticleLoader.ProgressListener progressListener;

	private TtsServiceState(TTSPlayerService service) {
		this.service = service;
	}

	public static TtsServiceState create(TTSPlayerService service) {
		TtsServiceState state = new TtsServiceState(service);
		active = state;
		return state;
	}

	/** The speaker of the running service, or null. */
	public static TtsServiceState getActive() {
		return active;
	}

	public static boolean isActive() {
		return active != null;
	}

	public static boolean isSpeaking() {
		TtsServiceState s = active;
		return s != null && s.speaking;
	}

	/** Called by the loader once the engine is initialised. */
	void attach(TextToSpeech tts) {
		this.tts = tts;
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				// Ids that match no utterance, such as ones left over from a replaced article, are
				// ignored.
				int i = indexOf(utteranceId);
				if (i < 0) return;
				index = i;
				if (utteranceListener != null) utteranceListener.onUtterance(utterances.get(i));
			}

			@Override
			public void onDone(String utteranceId) {
				int i = indexOf(utteranceId);
				if (i < 0) return;
				// Progress counts the finished utterance, so finishing the one at index 4 of 10
				// reports 50 percent.
				reportProgress(i + 1);
				if (i == utterances.size() - 1) {
					// With auto-play, playback stays on while the finished listener moves to the next article.
					speaking = ApiPreferences.articleTtsAutoPlay.get();
					index = 0;
					if (finishedListener != null) finishedListener.onFinished();
				}
			}

			@Override
			public void onError(String utteranceId) {
				onError(utteranceId, TextToSpeech.ERROR);
			}

			@Override
			public void onError(String utteranceId, int errorCode) {
				int i = indexOf(utteranceId);
				speaking = false;
				if (errorListener != null) errorListener.onError(i >= 0 ? utterances.get(i) : null, errorCode);
			}
		});
		// A voice chosen before the engine was ready is kept; otherwise the engine's default voice
		// is taken.
		if (voice == null) voice = TextToSpeechVoices.getDefaultVoice(tts);
	}

	void setListeners(ArticleLoader.UtteranceListener utterance, ArticleLoader.UtteranceErrorListener error,
			ArticleLoader.FinishedListener finished, ArticleLoader.ProgressListener progress) {
		this.utteranceListener = utterance;
		this.errorListener = error;
		this.finishedListener = finished;
		this.progressListener = progress;
	}

	/** Replaces the article; playback stops. */
	void setArticle(List<Utterance> article) {
		pause();
		// Null becomes an empty list, which makes isReady false.
		utterances = article != null ? article : Collections.<Utterance>emptyList();
		index = 0;
	}

	private int indexOf(String utteranceId) {
		List<Utterance> list = utterances;
		for (int i = 0; i < list.size(); i++) {
			// A linear search over the current list. An utterance's id is its position field as a
			// string, as set in speakFrom.
			if (String.valueOf(list.get(i).position).equals(utteranceId)) return i;
		}
		return -1;
	}

	private void reportProgress(int done) {
		if (progressListener == null || utterances.isEmpty()) return;
		// Seconds since the last report or start, so each report carries only the time since the
		// one before it.
		int timeSpent = (int) ((System.currentTimeMillis() - startedAt) / 1000);
		int percent = done * 100 / utterances.size();
		// The node of the next utterance, or of the last one once all are done.
		int node = utterances.get(Math.min(done, utterances.size() - 1)).nodeIndex;
		progressListener.onProgress(System.currentTimeMillis() / 1000, percent, node, timeSpent);
		startedAt = System.currentTimeMillis();
	}

	public boolean isReady() {
		return tts != null && !utterances.isEmpty();
	}

	/** Speaks from where it stopped. */
	public void play() {
		speakFrom(index);
	}

	/** Speaks from the given percent of the article. */
	public void playFrom(int percent) {
		speakFrom(indexForPercent(percent));
	}

	private int indexForPercent(int percent) {
		if (utterances.isEmpty()) return 0;
		// Example: 10 utterances at 55 percent gives index 5, and 100 percent gives 10, which is
		// clamped to 9.
		int i = percent * utterances.size() / 100;
		return Math.max(0, Math.min(i, utterances.size() - 1));
	}

	private void speakFrom(int from) {
		if (!isReady()) return;
		// Stops whatever was queued before, since every utterance from the start index is then
		// added with QUEUE_ADD.
		tts.stop();
		tts.setSpeechRate(speechRate);
		tts.setPitch(pitch);
		index = from;
		speaking = true;
		startedAt = System.currentTimeMillis();
		for (int i = from; i < utterances.size(); i++) {
			Utterance u = utterances.get(i);
			String id = String.valueOf(u.position);
			Bundle params = new Bundle();
			params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
			params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, ApiPreferences.TTS_MUTED.get() ? 0f : 1f);
			// The first utterance the engine refuses ends the loop and sets speaking to false.
			// Utterances already added stay queued in the engine.
			if (tts.speak(u.text, TextToSpeech.QUEUE_ADD, params, id) != TextToSpeech.SUCCESS) {
				speaking = false;
				if (errorListener != null) errorListener.onError(u, TextToSpeech.ERROR);
				return;
			}
		}
	}

	public void pause() {
		speaking = false;
		if (tts != null) tts.stop();
	}

	/** The player's rewind (-1) and fast-forward (1): moves by that many utterances. */
	public void seek(int utterances) {
		jump(utterances);
	}

	/** Moves by this many utterances (sentences), forward or back, still speaking if it was. */
	public void jump(int utterances) {
		// Clamped to the list: from index 2, jump(-5) lands on 0. On an empty list the upper bound
		// is -1, and the result is 0.
		int i = Math.max(0, Math.min(index + utterances, this.utterances.size() - 1));
		if (speaking) {
			speakFrom(i);
		} else {
			index = i;
		}
	}

	/** How far the article was read, 0 to 1. */
	public float getProgress() {
		// Example: index 3 of 12 utterances gives 0.25.
		return utterances.isEmpty() ? 0f : (float) index / utterances.size();
	}

	/**
	 * Stops speaking and forgets the article.
	 *
	 * @param reason why, for the log
	 */
	public void stop(int reason) {
		if (DEBUG) Log2.debug("TtsServiceState", "stop " + reason);
		pause();
		utterances = Collections.emptyList();
		index = 0;
	}

	/** Stops, releases the engine and ends the service. */
	public void shutdown() {
		stop(0);
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
		if (active == this) active = null;
		service.stopSelf();
	}

	public float getSpeechRate() {
		return speechRate;
	}

	public void setSpeechRate(float rate) {
		speechRate = rate;
		if (tts != null) tts.setSpeechRate(rate);
		// Restarts from the current utterance so the new rate applies at once, not only after the
		// text already queued.
		if (speaking) speakFrom(index);
	}

	public float getPitch() {
		return pitch;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
		if (tts != null) tts.setPitch(pitch);
		if (speaking) speakFrom(index);
	}

	public Set<TextToSpeechVoices.VoiceInfo> getVoices() {
		return tts != null ? TextToSpeechVoices.getVoices(tts) : Collections.<TextToSpeechVoices.VoiceInfo>emptySet();
	}

	public TextToSpeechVoices.VoiceInfo getVoice() {
		return voice;
	}

	public void setVoice(TextToSpeechVoices.VoiceInfo voice) {
		this.voice = voice;
		if (tts != null) TextToSpeechVoices.applyVoice(tts, voice);
		if (speaking) speakFrom(index);
	}
}
