package com.garlelio.sdk2.api.exception;

/**
 * A request to the api failed.
 */
public class ApiException extends Exception {

	public ApiException(String message, Throwable cause) {
		// The cause stays available through getCause.
		super(message, cause);
	}
}
