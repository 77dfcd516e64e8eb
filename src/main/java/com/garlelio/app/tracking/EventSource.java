package com.garlelio.app.tracking;

/**
 * Where an item event comes from.
 */
public enum EventSource {
    /**
     * The lowercased name is sent with every item event, so renaming a constant changes the
     * events.
     */
    TTS, READER
}
