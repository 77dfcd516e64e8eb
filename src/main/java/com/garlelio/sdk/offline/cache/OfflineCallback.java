/*
 * Callback interface whose single method receives an OfflineItemInfo and a done flag.
 */
package com.garlelio.sdk.offline.cache;

public interface OfflineCallback {
	
	public void onResult( OfflineItemInfo downloaded, boolean done );
	
}
