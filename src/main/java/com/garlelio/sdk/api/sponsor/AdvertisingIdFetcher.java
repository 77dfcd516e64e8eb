package com.garlelio.sdk.api.sponsor;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.garlelio.app.App;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.util.android.task.BackgroundTask;

/**
 * Fetches the Google Advertising ID in the background.
 */
public class AdvertisingIdFetcher {
	
	enum FetchState {
		NOT_FETCHED, FETCHING, FETCHED
	}
	
	private String advertisingId;
	private FetchState state = FetchState.NOT_FETCHED;
	private BackgroundTask task;
	
	
	public AdvertisingIdFetcher() {
		// On each app start any running fetch is cancelled and the cached id cleared so it is
		// fetched fresh.
		App.addStartListener(firstStart -> {
			if (task != null) {
				task.cancel();
				task = null;
			}
			advertisingId = null;
			state = FetchState.NOT_FETCHED;
		});
	}

	/**
	 * @return null if it is not fetched yet, if the user limited ad tracking
	 * or if the id could not be fetched
	 */
	public String getAdvertisingId() {
		// Never blocks: the first call only starts a fetch and returns null.
		fetchIfNeeded();
		return advertisingId;
	}

	public void fetchIfNeeded() {
		if (state == FetchState.NOT_FETCHED) {
			state = FetchState.FETCHING;
			task = new BackgroundTask() {
	
				@Override
				protected void doInBackground() throws Exception {
					if (isCancelled()) return;
					try {
						AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.getApp().getContext());
						// A limited-ad-tracking user yields null, same as a failed fetch.
						if (advertisingIdInfo != null && !advertisingIdInfo.isLimitAdTrackingEnabled()) {
							advertisingId = advertisingIdInfo.getId();
						} else {
							advertisingId = null;
						}
					} catch (Throwable t) {
						Log2.logException(t);
						advertisingId = null;
					}
					// Set to FETCHED even on failure, so a failed fetch is not retried until the
					// next app start.
					state = FetchState.FETCHED;
					task = null;
				}
				
			}.execute();
		}
	}

}
