package com.garlelio.util.java;

/**
 * report carries a message with the error; reportNonFatal carries none.
 */
public interface ErrorReporter {

	void report(Throwable error, String message);

	void reportNonFatal(Throwable error);
}
