package com.garlelio.sdk.tts;

/**
 * Error states of text to speech playback.
 */
public enum PlayerError {

    /**
     * ordinal() follows declaration order; append new values to keep existing ordinals.
     */
    NO_TTS_INSTALLED,
    INIT_FAILED,
    NO_VOICES,
    LOGGED_OUT,
    ARTICLE_NOT_DOWNLOADED,
    ARTICLE_PARSING_FAILED,
    SPEECH_ERROR,
    EMPTY_LIST

}
