package com.garlelio.app;

/**
 * An interface for an app component that listens to the app lifecycle.
 */
public interface AppModule extends AppCallbacks { }
