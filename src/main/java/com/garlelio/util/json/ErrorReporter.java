package com.garlelio.util.json;

import android.content.Context;

import com.garlelio.app.AppContext;

/**
 * Receives the errors the app reports.
 */
public interface ErrorReporter {

	void onAppStart(AppContext app, Context context);

	void reportError(Throwable error);

	void reportError(Throwable error, String message);

	/** An error rethrown after it has been reported, with the message it was reported with. */
	class ReportedException extends RuntimeException {
		public ReportedException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
