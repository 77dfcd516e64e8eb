package com.garlelio.app.auth.signin.google;

import com.google.android.gms.common.api.ResultCallback;
import com.garlelio.sdk.debug.Log2;

public class PlusAccountFetcher {

	/**
	 * The callback is invoked with a person or null, including when the request throws before any
	 * result arrives.
	 */
	public static void fetchPlusAccount(com.google.android.gms.common.api.GoogleApiClient client, final PlusAccountCallback callback) {
		try {
			com.google.android.gms.plus.Plus.PeopleApi.load(client, "me").setResultCallback(new ResultCallback<com.google.android.gms.plus.People.LoadPeopleResult>() {
				@Override
				public void onResult(com.google.android.gms.plus.People.LoadPeopleResult result) {
					com.google.android.gms.plus.model.people.Person person = null;
					if (result.getStatus().isSuccess() && result.getPersonBuffer() != null) {
						com.google.android.gms.plus.model.people.PersonBuffer personBuffer = result.getPersonBuffer();
						try {
							// Only the entry at index 0 is read, and only when getCount() is above zero.
							// The finally block runs personBuffer.release() even if that read throws.
							if (personBuffer.getCount() > 0) person = personBuffer.get(0).freeze();
						} catch (Throwable t) {
							Log2.logException(t);
						} finally {
							personBuffer.release();
						}
					}
					callback.onResult(person);
				}
			});
		} catch (Throwable t) {
			// On failure the callback still gets a result, without a profile.
			Log2.logException(t);
			callback.onResult(null);
		}
	}

	public interface PlusAccountCallback {
		void onResult(com.google.android.gms.plus.model.people.Person person);
	}

}
