/*
 * Checked exception that carries only a message string, with no cause.
 */
package com.garlelio.sdk.offline.cache;

public class OfflineException extends Exception {

	public OfflineException(String message) {
		super(message);
	}
}
