package com.garlelio.sdk.tts;

/**
 * Speech playing engine
 */
public interface TtsPlayer {

	/**
	 * Starts playing
	 */
	void play();

	/**
	 * Speaks the article at this url
	 */
	void speak(String url);

	/**
	 * Sets the voice used for speech
	 */
	void setVoice(TextToSpeechVoices.VoiceInfo voice);

	/**
	 * Sets the rate of speech
	 */
	void setSpeechRate(float rate);

	/**
	 * Speaks the article at this url, starting at the given position
	 */
	void speakFrom(String url, int skipTo);

	/**
	 * Seeks to a specific character position
	 */
	void seekTo(int charPos);

	/**
	 * Sets auto archive to true or false.
	 */
	void setAutoArchive(boolean autoArchive);

	/**
	 * Pauses the player while it plays, otherwise plays
	 */
	void togglePlayPause();

	/**
	 * Sets the pitch of speech
	 */
	void setPitch(float pitch);

	/**
	 * Sets auto play to true or false.
	 */
	void setAutoPlay(boolean autoPlay);

	/**
	 * Skips to the speech item at this playlist index
	 */
	void skipTo(int index);

	/**
	 * Pauses the player
	 */
	void pause();

	/** Moves by this many sentences within the article: 1 forward, -1 back. */
	void jump(int sentences);

	/**
	 * Stops the player and unloads the playlist
	 */
	void stop();

	/**
	 * Skips to the next speech item
	 */
	void skipNext();

	/**
	 * Skips to the previous speech item
	 */
	void skipPrevious();

}
