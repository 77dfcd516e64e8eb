package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.PersonBuffer;

/**
 * Stand-in for play-services-plus' People API (not served; Google+ is gone): every load answers
 * "not connected", with no people.
 */
public final class People {

	People() {
	}

	public PendingResult<LoadPeopleResult> load(GoogleApiClient client, String... personIds) {
		return PendingResults.immediatePendingResult(
				new LoadPeopleResult(new Status(CommonStatusCodes.API_NOT_CONNECTED), null));
	}

	public static final class LoadPeopleResult implements Result, Releasable {
		private final Status status;
		private final PersonBuffer personBuffer;

		LoadPeopleResult(Status status, PersonBuffer personBuffer) {
			this.status = status;
			this.personBuffer = personBuffer;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		public PersonBuffer getPersonBuffer() {
			return personBuffer;
		}

		@Override
		public void release() {
			if (personBuffer != null) {
				personBuffer.release();
			}
		}
	}
}
