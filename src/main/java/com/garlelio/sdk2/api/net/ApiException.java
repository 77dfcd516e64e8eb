package com.garlelio.sdk2.api.net;

/**
 * A failed api request, with what the server said where it answered.
 */
public class ApiException extends com.garlelio.sdk2.api.exception.ApiException {

	public enum ErrorCode {
		/** No answer: no connection, a timeout or an interrupted wait. */
		CONNECTION,
		/** The server answered with an error. */
		SERVER,
		/** The answer could not be read. */
		PARSE
	}

	public final ErrorCode code;
	/**
	 * This is 0 when no answer came, as with CONNECTION failures from ApiTransport.
	 */
	public final int httpStatus;
	public final String xError;
	public final String xErrorCode;
	/**
	 * This holds the answer as far as it was read, or null.
	 */
	public final Object response;

	public ApiException(ErrorCode code, Throwable cause, String message, int httpStatus, String xError, String xErrorCode, Object response) {
		super(message, cause);
		this.code = code;
		this.httpStatus = httpStatus;
		this.xError = xError;
		this.xErrorCode = xErrorCode;
		this.response = response;
	}
}
