/*
 * Checked exception that carries only a text message to its caller.
 */
package com.garlelio.sdk.util.activity;

public class ActivityException extends Exception {
	public ActivityException(String message) {
        super(message);
    }
}
