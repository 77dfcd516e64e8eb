/*
 * Receives the end of a sizing task and, only when debug logging is on, logs the sized file's path
 * and whether it was written.
 */
package com.garlelio.sdk.image;

import com.garlelio.sdk.debug.Log2;

/**
 * What happens when a sizing task ended.
 */
public class TaskCallbacks {

	/**
	 * @param written whether the sized copy was written now (false also when it already was
	 *                there, or could not be made)
	 */
	public static void onComplete(BitmapCacheTask task, boolean written) {
		if (Log2.enabled) Log2.debug("Images", "sized " + task.getItem().getFilePath() + " written " + written);
	}
}
