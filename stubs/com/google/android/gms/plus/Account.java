package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for play-services-plus' Account API (not served; Google+ is gone): there is no signed-in
 * Plus account, so the account name is null and revoking answers "not connected".
 */
public final class Account {

	Account() {
	}

	public String getAccountName(GoogleApiClient client) {
		return null;
	}

	public void clearDefaultAccount(GoogleApiClient client) {
	}

	public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
		return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.API_NOT_CONNECTED));
	}
}
