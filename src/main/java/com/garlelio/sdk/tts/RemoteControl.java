package com.garlelio.sdk.tts;

import android.content.Context;

/**
 * Play and pause requests that come from outside the Listen screen, such as the notification or
 * a headset button.
 */
public class RemoteControl {

	public interface RemoteCallbacks {
		void onPlay();

		void onPause();
	}

	private final RemoteCallbacks callbacks;

	private RemoteControl(RemoteCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * Only the callbacks are kept.
	 */
	public static RemoteControl create(Context context, RemoteCallbacks callbacks) {
		return new RemoteControl(callbacks);
	}

	public boolean isPlaying() {
		// Read from the running service's speaker, so it is false when no service runs.
		return TtsServiceState.isSpeaking();
	}

	/** Pauses if speaking, plays otherwise. */
	public void togglePlayback() {
		// Decides from the speaker's state. The callbacks do the actual play or pause.
		if (isPlaying()) {
			callbacks.onPause();
		} else {
			callbacks.onPlay();
		}
	}
}
