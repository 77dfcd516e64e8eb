package com.garlelio.util.json;

/**
 * Told when a background step is done and whether it worked.
 */
public interface Callback {

	/**
	 * false when the step failed; no error is passed along.
	 */
	void onComplete(boolean success);
}
