package com.garlelio.app.auth.signin.google;

import com.google.android.gms.common.api.l;
import com.garlelio.sdk.debug.Log2;

public class PlusAccountFetcher {

	/**
	 * The callback is invoked with a person or null, including when the request throws before any
	 * result arrives.
	 */
	public static void fetchPlusAccount(com.google.android.gms.common.api.f_2 client, final PlusAccountCallback callback) {
		try {
			com.google.android.gms.plus.c_2.e.a(client, "me").a(new l<com.google.android.gms.plus.b_2.a_2>() {
				@Override
				public void a(com.google.android.gms.plus.b_2.a_2 result) {
					com.google.android.gms.plus.a.a.a_2 person = null;
					if (result.b().c() && result.c() != null) {
						com.google.android.gms.plus.a.a.b_2 personBuffer = result.c();
						try {
							// Only the entry at index 0 is read, and only when b() is above zero.
							// The finally block runs personBuffer.c() even if that read throws.
							if (personBuffer.b() > 0) person = personBuffer.b(0);
						} catch (Throwable t) {
							Log2.logException(t);
						} finally {
							personBuffer.c();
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
		void onResult(com.google.android.gms.plus.a.a.a_2 person);
	}

}
