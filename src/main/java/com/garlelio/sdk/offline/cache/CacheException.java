/*
 * Checked exception with a message, declared by the cache path conversions.
 */
package com.garlelio.sdk.offline.cache;

public class CacheException extends Exception {

	public CacheException(String detailMessage) {
		super(detailMessage);
	}

}
