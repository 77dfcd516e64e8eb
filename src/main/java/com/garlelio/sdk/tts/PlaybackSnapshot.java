package com.garlelio.sdk.tts;

import com.garlelio.sdk.prefs.ApiPreferences;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The Listen player's state at one moment. Snapshots don't change; {@link #buildUpon()} makes
 * the next one.
 */
public class PlaybackSnapshot {

	/**
	 * All fields are final. The playlist and voices are stored as given, not copied.
	 */
	public final PlaybackStatus status;
	/** The article playing or loaded, or null. */
	public final SpeechItem current;
	public final List<SpeechItem> playlist;
	/** Position of current in the playlist. */
	public final int index;
	public final Utterance utterance;
	/** How much of the current article was read, 0 to 1. */
	public final float progress;
	public final PlayerError error;
	public final TextToSpeechVoices.VoiceInfo voice;
	public final Set<TextToSpeechVoices.VoiceInfo> voices;
	public final float speechRate;
	public final float pitch;
	/** Whether the next article plays when one ends. */
	public final boolean autoPlay;
	/** Whether an article is archived once it was listened to the end. */
	public final boolean autoArchive;
	public final boolean muted;

	/** Nothing loaded; the settings as saved. */
	public PlaybackSnapshot() {
		// Reads the saved autoPlay, autoArchive and muted settings. Everything else starts
		// STOPPED, empty, with rate and pitch at 1.
		this(new Builder());
	}

	private PlaybackSnapshot(Builder b) {
		status = b.status;
		current = b.current;
		playlist = b.playlist;
		index = b.index;
		utterance = b.utterance;
		progress = b.progress;
		error = b.error;
		voice = b.voice;
		voices = b.voices;
		speechRate = b.speechRate;
		pitch = b.pitch;
		autoPlay = b.autoPlay;
		autoArchive = b.autoArchive;
		muted = b.muted;
	}

	public Builder buildUpon() {
		return new Builder(this);
	}

	public static class Builder {
		private PlaybackStatus status = PlaybackStatus.STOPPED;
		private SpeechItem current;
		/**
		 * Playlist and voices are never null: the defaults are empty, and the setters turn null
		 * into empty.
		 */
		private List<SpeechItem> playlist = Collections.emptyList();
		private int index;
		private Utterance utterance;
		private float progress;
		private PlayerError error;
		private TextToSpeechVoices.VoiceInfo voice;
		private Set<TextToSpeechVoices.VoiceInfo> voices = Collections.emptySet();
		private float speechRate = 1f;
		private float pitch = 1f;
		private boolean autoPlay;
		private boolean autoArchive;
		private boolean muted;

		/**
		 * Reads preferences, so each new PlaybackSnapshot() reads them too. buildUpon copies
		 * instead.
		 */
		private Builder() {
			autoPlay = ApiPreferences.articleTtsAutoPlay.get();
			autoArchive = ApiPreferences.articleTtsAutoArchive.get();
			muted = ApiPreferences.TTS_MUTED.get();
		}

		/**
		 * Copies every field. A new field must be added here, in the snapshot constructor, and in
		 * equals.
		 */
		private Builder(PlaybackSnapshot s) {
			status = s.status;
			current = s.current;
			playlist = s.playlist;
			index = s.index;
			utterance = s.utterance;
			progress = s.progress;
			error = s.error;
			voice = s.voice;
			voices = s.voices;
			speechRate = s.speechRate;
			pitch = s.pitch;
			autoPlay = s.autoPlay;
			autoArchive = s.autoArchive;
			muted = s.muted;
		}

		public Builder status(PlaybackStatus status) {
			this.status = status;
			return this;
		}

		public Builder current(SpeechItem current) {
			this.current = current;
			return this;
		}

		public Builder playlist(List<SpeechItem> playlist) {
			this.playlist = playlist != null ? playlist : Collections.<SpeechItem>emptyList();
			return this;
		}

		public Builder index(int index) {
			this.index = index;
			return this;
		}

		public Builder utterance(Utterance utterance) {
			this.utterance = utterance;
			return this;
		}

		public Builder progress(float progress) {
			this.progress = progress;
			return this;
		}

		public Builder error(PlayerError error) {
			this.error = error;
			return this;
		}

		public Builder voice(TextToSpeechVoices.VoiceInfo voice) {
			this.voice = voice;
			return this;
		}

		public Builder voices(Set<TextToSpeechVoices.VoiceInfo> voices) {
			this.voices = voices != null ? voices : Collections.<TextToSpeechVoices.VoiceInfo>emptySet();
			return this;
		}

		public Builder speechRate(float speechRate) {
			this.speechRate = speechRate;
			return this;
		}

		public Builder pitch(float pitch) {
			this.pitch = pitch;
			return this;
		}

		public Builder autoPlay(boolean autoPlay) {
			this.autoPlay = autoPlay;
			return this;
		}

		public Builder autoArchive(boolean autoArchive) {
			this.autoArchive = autoArchive;
			return this;
		}

		public Builder muted(boolean muted) {
			this.muted = muted;
			return this;
		}

		public PlaybackSnapshot build() {
			return new PlaybackSnapshot(this);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof PlaybackSnapshot)) return false;
		PlaybackSnapshot s = (PlaybackSnapshot) o;
		// Floats are compared with Float.compare, so NaN equals NaN and 0.0 differs from -0.0. The
		// error is compared by identity.
		return status == s.status && eq(current, s.current) && eq(playlist, s.playlist) && index == s.index
				&& eq(utterance, s.utterance) && Float.compare(progress, s.progress) == 0 && error == s.error
				&& eq(voice, s.voice) && eq(voices, s.voices) && Float.compare(speechRate, s.speechRate) == 0
				&& Float.compare(pitch, s.pitch) == 0 && autoPlay == s.autoPlay && autoArchive == s.autoArchive
				&& muted == s.muted;
	}

	/**
	 * Null-safe equality.
	 */
	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// Hashes only some of the fields that equals compares, so equal snapshots still hash
		// alike. floatToIntBits matches Float.compare.
		int h = status.hashCode();
		h = 31 * h + (current != null ? current.hashCode() : 0);
		h = 31 * h + index;
		h = 31 * h + Float.floatToIntBits(progress);
		return h;
	}
}
