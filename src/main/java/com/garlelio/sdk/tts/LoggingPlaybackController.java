package com.garlelio.sdk.tts;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.garlelio.app.AppContext;
import com.garlelio.app.tracking.TrackedFeature;
import com.garlelio.sdk.api.action.ListenAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk2.analytics.context.ActionContexts;
import com.garlelio.sdk2.api.generated.enums.UsageEvent;
import com.garlelio.sdk2.api.generated.enums.ViewEvent;

/**
 * Wraps a TtsPlayer implementation to log actions.
 *
 * It delegates all the calls to the wrapped TtsPlayer implementation, and logs the action.
 */
class LoggingPlaybackController implements TtsPlayer {

	private final TtsPlayer delegate;

	private final Context context;
	private final View view;
	private final UiTrigger trigger;

	private final AppContext app;
	private final PlaybackStateSource stateSource;

	LoggingPlaybackController(AppContext app, Context context, TtsPlayer delegate, PlaybackStateSource state, View view, UiTrigger trigger) {
		this.app = app;
		this.context = context;
		this.view = view;
		this.trigger = trigger;
		this.delegate = delegate;
		this.stateSource = state;
	}

	private UiContext createUiContext() {
		UiContext cxt = UiContext.from(view != null ? ActionContexts.forView(view) : ActionContexts.forContext(context));

		// Record what triggered the action
		if (trigger != null) {
			cxt.values().put("cxt_ui", trigger.getValue());
		}
		return cxt;
	}

	@Override
	public void play() {
		delegate.play();
		// The current track may not be set yet, so logging waits for the first state that has one.
		logTrackChanges();
	}

	@Override
	public void speak(String url) {
		delegate.speak(url);
		// The url alone makes the track, with no item.
		logPlay(new SpeechItem(url, null)); // No other metadata available.
	}

	@Override
	public void speakFrom(String url, int offset) {
		delegate.speakFrom(url, offset);
		logPlay(new SpeechItem(url, null)); // No other metadata available.
	}

	private void logPlay(SpeechItem track) {
		UiContext cxt = createUiContext();
		new ListenAction(ListenAction.Type.PLAY, track.url, cxt).send();
		app.getSessionTracker().listenStarted(TrackedFeature.LISTEN, track.url, track.item != null ? track.item.itemId : null, ViewEvent.START_LISTEN, cxt);
	}

	@SuppressLint("CheckResult")
	private void logTrackChanges() {
		// Log the first current track once the state has one.
		stateSource.getStateObservable()
			.startWith(stateSource.getState())
			.filter((Predicate<PlaybackSnapshot>) state -> state.current != null)
			.map(state -> state.current)
			.firstElement() // Just take the first one.
			.subscribe(this::logPlay);
	}

	@Override
	public void togglePlayPause() {
		// While not playing, the toggle resumes, so the started track is logged after
		// delegating; otherwise the pause is logged before the track can change.
		if (stateSource.getState().status != PlaybackStatus.PLAYING) {
			// If it's not currently playing, this resumes, so log the track that starts.
			delegate.togglePlayPause();
			logTrackChanges();
		} else {
			logPause();
			delegate.togglePlayPause();
		}
	}

	@Override
	public void pause() {
		delegate.pause();
		logPause();
	}

	private void logPause() {
		SpeechItem track = stateSource.getState().current;
		if (track == null) return;
		UiContext cxt = createUiContext();
		new ListenAction(ListenAction.Type.PAUSE, track.url, cxt).send();
		// Assumes the current track has an item; text-only tracks have a null item here. A track
		// without a listen session, such as the first one loaded after auto-play's last, has none to pause.
		if (app.getSessionTracker().getSessionId(track.url) != null) app.getSessionTracker().listenPaused(TrackedFeature.LISTEN, track.url, track.item.itemId, UsageEvent.PAUSE_LISTEN, cxt);
	}

	@Override
	public void jump(int sentences) {
		delegate.jump(sentences);
	}

	@Override
	public void stop() {
		logStop();
		delegate.stop();
	}

	private void logStop() {
		SpeechItem track = stateSource.getState().current;
		if (track == null || app.getSessionTracker().getSessionId(track.url) == null) return;
		app.getSessionTracker().listenEnded(TrackedFeature.LISTEN, track.url, track.item.itemId, UsageEvent.STOP_LISTEN, createUiContext());
	}

	@Override
	public void skipNext() {
		PlaybackSnapshot state = stateSource.getState();
		if (state.playlist.isEmpty()) return;
		// Logs the following track, wrapping from the end of the list back to index 0, for example
		// index 4 of 5 gives 0.
		int index = state.index + 1;
		if (index >= state.playlist.size()) index = 0;

		SpeechItem next = state.playlist.get(index);
		logTrackSwitch(next, ListenAction.Type.NEXT, ViewEvent.SKIP_NEXT_LISTEN, UsageEvent.SKIP_NEXT_LISTEN);
		delegate.skipNext();
	}

	@Override
	public void skipPrevious() {
		PlaybackSnapshot state = stateSource.getState();
		if (state.playlist.isEmpty()) return;
		// Logs the earlier track, clamped at 0, so the first track logs itself.
		int index = Math.max(0, state.index - 1);
		SpeechItem prev = state.playlist.get(index);
		logTrackSwitch(prev, ListenAction.Type.PREVIOUS, ViewEvent.SKIP_BACK_LISTEN, UsageEvent.SKIP_BACK_LISTEN);
		delegate.skipPrevious();
	}

	@Override
	public void skipTo(int index) {
		PlaybackSnapshot state = stateSource.getState();
		// The index is used as a playlist position; one outside the list throws before the
		// delegate is called.
		SpeechItem item = state.playlist.get(index);
		logTrackSwitch(item, ListenAction.Type.MOVE_TO, ViewEvent.START_LISTEN, UsageEvent.START_LISTEN);
		delegate.skipTo(index);
	}

	@SuppressLint("CheckResult")
	private void logTrackSwitch(SpeechItem next, ListenAction.Type moveAction, ViewEvent startEvent, UsageEvent stopEvent) {
		UiContext cxt = createUiContext();
		SpeechItem old = stateSource.getState().current;
		new ListenAction(moveAction, next.url, cxt).send();
		// The old track's end is only logged when it was playing, and it is assumed to be set.
		if (stateSource.getState().status == PlaybackStatus.PLAYING) {
			app.getSessionTracker().listenEnded(TrackedFeature.LISTEN, old.url, old.item.itemId, stopEvent, cxt);
		}
		stateSource.getStateObservable()
			.filter((Predicate<PlaybackSnapshot>) state -> state.current != old && state.status != PlaybackStatus.BUFFERING)
			.firstElement() // Just take the first state after the switch.
			.subscribe(state -> {
				if (state.status != PlaybackStatus.PLAYING) return;
				if (state.current == null) return;
				app.getSessionTracker().listenStarted(TrackedFeature.LISTEN, state.current.url, state.current.item.itemId, startEvent, cxt);
			});
	}

	@Override
	public void seekTo(int millis) {
		delegate.seekTo(millis);
		// Positive values log fast-forward; zero and negative values log rewind.
		logSeek(millis > 0 ? ListenAction.Type.FAST_FORWARD : ListenAction.Type.REWIND);
	}

	private void logSeek(ListenAction.Type action) {
		SpeechItem track = stateSource.getState().current;
		if (track == null) return;
		new ListenAction(action, track.url, createUiContext()).send();
	}

	@Override
	public void setVoice(TextToSpeechVoices.VoiceInfo voice) {
		delegate.setVoice(voice);
	}

	@Override
	public void setSpeechRate(float rate) {
		delegate.setSpeechRate(rate);
	}

	@Override
	public void setPitch(float pitch) {
		delegate.setPitch(pitch);
	}

	@Override
	public void setAutoArchive(boolean autoArchive) {
		delegate.setAutoArchive(autoArchive);
	}

	@Override
	public void setAutoPlay(boolean autoPlay) {
		delegate.setAutoPlay(autoPlay);
	}

	/**
	 * For reading the state.
	 */
	interface PlaybackStateSource {
		PlaybackSnapshot getState();
		Observable<PlaybackSnapshot> getStateObservable();
	}
}
