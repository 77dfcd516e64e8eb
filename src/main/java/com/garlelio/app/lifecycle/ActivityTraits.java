package com.garlelio.app.lifecycle;

/**
 * Marker interfaces that tell the app how to treat an activity.
 */
public interface ActivityTraits {

    /** Drawn over another app: it does not bring the app to the foreground. */
    interface Overlay {}
}
